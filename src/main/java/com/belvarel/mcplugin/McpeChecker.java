/*
 * Reports whether a package is installed by asking the package manager for its info. A
 * NameNotFoundException from that lookup means false. Each call logs the name and the outcome.
 */
package com.belvarel.mcplugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class McpeChecker {
    public static boolean isAppInstalled(Context context, String packageName) {
        Log.d("Unity", "IAI " + packageName);
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            Log.d("Unity", "IAI TRUE " + packageInfo.packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Unity", "IAI FALSE");
        }
        return false;
    }
}
