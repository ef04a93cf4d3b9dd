/*
 * Static entry point for the host. Init must run first: it stores the context and builds the
 * helper objects. SetCallbacks optionally registers a listener, and ApplyMod copies a file into
 * Downloads and reports the result. Install checks use the static package lookup with the stored
 * context. OpenAppByName relies on the context that Init handed to the cross-app helper.
 */
package com.belvarel.mcplugin;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class PluginMinecraft {

    private static Context context;
    private static MinecraftPluginInternal internalPlugin;
    private static CrossAppInternal crossAppInternal;
    private static McPluginCallback callbacks;


    /**
     * Initialize function
     * @param context
     */
    public static void Init(Context context) {
        PluginMinecraft.context = context;
        internalPlugin = new MinecraftPluginInternal(context);
        crossAppInternal = new CrossAppInternal(PluginMinecraft.context);
    }

    public static void SetCallbacks(McPluginCallback callbacks) {
        PluginMinecraft.callbacks = callbacks;
    }

    /**
     * Apply mod to AndroidPlatform
     *
     * @param path     - Full path inside device including file name
     * @param filename - Desired filename
     */
    public static void ApplyMod(String path, String filename, String authority) {
        Log.d("Unity", "Apply mod: " + path + " " + filename + " " + authority);
        // A null result means success. Otherwise the condition goes to the callback if one is set
        // and is shown as a long toast, and the stack trace is logged as an error.
        McPluginException exception = internalPlugin.AddMod(path, filename, authority);
        if (null != exception) {
            Log.d("Unity", "J On Error");
            if (null != callbacks) {
                callbacks.onError(exception.getCondition());
            }
            Toast.makeText(context, exception.getCondition(), Toast.LENGTH_LONG).show();
            Log.e("Unity", exception.getStacktrace());
        } else {
            Log.d("Unity", "J On Success");
            if (null != callbacks) {
                callbacks.onSuccess();
            }
        }
    }

    public static boolean IsAppInstalled(String packageName) {
        return McpeChecker.isAppInstalled(context, packageName);
    }

    public static boolean IsMcpeInstalled() {
        return IsAppInstalled(Constants.MCPE_PACKAGE_NAME);
    }

    public static void OpenAppByName(String packageName) {
        CrossAppInternal.OpenAppByName(packageName);
    }

}
