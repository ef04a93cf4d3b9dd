/*
 * Checks whether a package is installed and opens it. When the package has no launch intent, it
 * opens a store details page instead. The constructor writes the context into a static field, so
 * an instance must exist before either static method runs, and a later instance replaces that
 * context for every caller.
 */
package com.belvarel.mcplugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class CrossAppInternal {
    private static Context context;

    public CrossAppInternal(Context context) {
        CrossAppInternal.context = context;
    }

    public static boolean IsAppInstalled(String packageName) {
        return isPackageInstalled(packageName, context.getPackageManager());
    }

    public static void OpenAppByName(String packageName) {
        startNewActivity(packageName);
    }

    private static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void startNewActivity(String packageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            // Not installed: open the store page instead
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=" + packageName));
        }
        // Set on both the launch intent and the store intent, because the stored context need not
        // be an activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }
}
