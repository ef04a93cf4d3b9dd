/*
 * Reads its inputs from system properties and registers each named package with a launcher
 * activity. It then roots external storage in a fresh temp directory and calls Init, SetCallbacks
 * and ApplyMod in that order. Finally it prints the callback result, the latest toast, the stored
 * MediaStore rows or Downloads files, both install checks and the intent that OpenAppByName
 * starts.
 */
package com.belvarel.mcplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the Unity game: calls PluginMinecraft as the game does, on the phone that Robolectric
 * plays, and prints what came back. Not a test: it asserts nothing. The README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // The package to check and open defaults to MCPE_PACKAGE_NAME.
        String open = System.getProperty("open", Constants.MCPE_PACKAGE_NAME);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A comma-separated list: "-Dinstalled=a.b,,c.d" registers a.b and c.d. The empty default
        // splits to one empty string, which the check skips.
        for (String packageName : System.getProperty("installed", "").split(",")) {
            if (packageName.isEmpty()) {
                continue;
            }
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(activity.getPackageManager()).installPackage(info);
            // Each package gets a launcher class named after it, e.g. a.b.MainActivity, so
            // OpenAppByName can launch it instead of falling back to the store.
            ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        }
        // -Dsdk=28 plays a phone before Android 10, which keeps its public Downloads under external storage
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Integer.getInteger("sdk", Build.VERSION.SDK_INT));
        // A new directory on each run, so the Downloads listing shows only this run's files.
        Path storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        File downloads = new File(storage.toFile(), "Download");
        downloads.mkdir();

        PluginMinecraft.Init(activity);
        PluginMinecraft.SetCallbacks(new McPluginCallback() {
            public void onSuccess() {
                System.out.println("onSuccess");
            }

            public void onError(String message) {
                System.out.println("onError(" + message + ")");
            }
        });
        // Uses the same provider authority as the tests. Omitted mod and name properties pass
        // empty strings.
        PluginMinecraft.ApplyMod(System.getProperty("mod", ""), System.getProperty("name", ""),
                "com.sollevo.moresimplestruct.fileprovider");
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        ContentResolver resolver = activity.getContentResolver();
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(resolver).getInsertStatements();
        for (int i = 0; i < inserts.size(); i++) {
            // Robolectric numbers the inserted rows from 1
            ShadowContentResolver.InsertStatement insert = inserts.get(i);
            // Robolectric numbers inserted rows from 1, so insert i sits at row i + 1.
            Uri row = Uri.withAppendedPath(insert.getUri(), String.valueOf(i + 1));
            try (InputStream in = resolver.openInputStream(row)) {
                System.out.println("MediaStore " + row + ": " + insert.getContentValues()
                        .getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ", " + in.available() + " bytes");
            }
        }
        // On Android 10 and later the mod goes through MediaStore instead, so Downloads is listed
        // only below Q.
        for (File file : Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? downloads.listFiles() : new File[0]) {
            System.out.println("Downloads: " + file + ", " + file.length() + " bytes");
        }

        System.out.println("IsMcpeInstalled: " + PluginMinecraft.IsMcpeInstalled());
        System.out.println("IsAppInstalled(" + open + "): " + PluginMinecraft.IsAppInstalled(open));
        PluginMinecraft.OpenAppByName(open);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Flags print in hex, e.g. 0x10000000 for FLAG_ACTIVITY_NEW_TASK.
        System.out.println("Started: " + started.getAction() + " " + started.getData() + " "
                + started.getComponent() + " flags=0x" + Integer.toHexString(started.getFlags()));
    }
}
