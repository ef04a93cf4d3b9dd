/*
 * Exercises the plugin's static entry points on a phone simulated by Robolectric, and checks the
 * results through several channels: a list of callback results, toasts, Unity-tagged logs,
 * MediaStore inserts, files in Downloads and started intents. setUp builds a fresh activity and
 * calls Init before SetCallbacks, so each test begins with the listener registered. Tests that
 * need a phone before Android 10 call downloadsBeforeQ, which lowers SDK_INT, and tearDown puts
 * back the level read when the test instance was built. Because storage is a class rule, files
 * written to Downloads stay there for later tests in this class.
 */
package com.belvarel.mcplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PluginMinecraftTest {
    private static final String AUTHORITY = "com.sollevo.moresimplestruct.fileprovider";
    private static final String MISSING = "/no/such/Castle.mcworld";
    /**
     * Six bytes including a zero, so the written copy can be compared byte for byte and cannot end
     * early at the first zero.
     */
    private static final byte[] MOD = {'m', 'o', 'd', 0, 1, 2};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    // FileProvider keeps the storage root it first saw, so every test shares one
    @ClassRule
    public static TemporaryFolder storage = new TemporaryFolder();

    /**
     * The callback appends "success" or the error message in call order, so a test checks both how
     * many results came back and which ones.
     */
    private final List<String> reports = new ArrayList<>();
    private final McPluginCallback callback = new McPluginCallback() {
        public void onSuccess() {
            reports.add("success");
        }

        public void onError(String message) {
            reports.add(message);
        }
    };
    /**
     * Read when JUnit builds the instance for a test, before any test changes SDK_INT, so it holds
     * the runner's own level.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginMinecraft.Init(activity);
        PluginMinecraft.SetCallbacks(callback);
    }

    @After
    public void tearDown() {
        // SDK_INT is static, so the P level set by downloadsBeforeQ is undone here and does not
        // decide which write path the next test takes.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Writes the MOD bytes into a new temp file under the given name and returns its path, the
     * form ApplyMod takes as its source.
     */
    private String mod(String name) throws Exception {
        File file = temp.newFile(name);
        Files.write(file.toPath(), MOD);
        return file.getPath();
    }

    /**
     * Sets SDK_INT to P (API 28) and roots both external storage and its public directory in the
     * shared folder. If an earlier test already made Download, mkdir simply returns false.
     */
    private File downloadsBeforeQ() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.getRoot().toPath());
        File downloads = new File(storage.getRoot(), "Download");
        downloads.mkdir();
        return downloads;
    }

    @Test
    public void setCallbacksChoosesWhoHearsTheResult() {
        // With the listener cleared, the missing-file error still raises a toast, but nothing
        // reaches reports, so the previous callback is no longer called.
        PluginMinecraft.SetCallbacks(null);
        PluginMinecraft.ApplyMod(MISSING, "", AUTHORITY);
        assertEquals(Constants.C_GET_FILE_SIZE, ShadowToast.getTextOfLatestToast());
        assertTrue(reports.isEmpty());
    }

    @Test
    public void applyModWritesThroughMediaStoreWithATimestamp() throws Exception {
        // Three naming cases: an explicit name, an empty name that falls back to the source file's
        // name, and a source name with no extension.
        PluginMinecraft.ApplyMod(mod("Castle.mcworld"), "MyCastle.mcworld", AUTHORITY);
        PluginMinecraft.ApplyMod(mod("Tower.mcpack"), "", AUTHORITY);
        PluginMinecraft.ApplyMod(mod("Castle"), "", AUTHORITY);

        assertEquals(Arrays.asList("success", "success", "success"), reports);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        // The timestamp goes between base name and extension: "MyCastle" plus thirteen digits,
        // which is the length of a current millisecond time, then ".mcworld".
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("MyCastle\\d{13}\\.mcworld"));
        assertTrue(inserts.get(1).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("Tower\\d{13}\\.mcpack"));
        // Without an extension, the digits end the name.
        assertTrue(inserts.get(2).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("Castle\\d{13}"));
        // One byte larger than MOD, so a read that returns exactly MOD.length shows the stored row
        // holds no extra bytes.
        byte[] written = new byte[MOD.length + 1];
        // Robolectric numbers inserted rows from 1, so row 1 under the Downloads URI is the first
        // insert, the MyCastle copy.
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.withAppendedPath(inserts.get(0).getUri(), "1"))) {
            assertEquals(MOD.length, in.read(written));
        }
        assertArrayEquals(MOD, Arrays.copyOf(written, MOD.length));
        // The first update clears IS_PENDING after the bytes are written, the step that ends the
        // row's pending state.
        assertFalse(resolver.getUpdateStatements().get(0).getContentValues().getAsBoolean(MediaStore.Downloads.IS_PENDING));
    }

    @Test
    public void applyModBeforeQWritesToDownloadsThroughFileProvider() throws Exception {
        File downloads = downloadsBeforeQ();
        // Before Q the given name replaces the source name whole, extension included, and no
        // timestamp is added: Castle.mcworld is stored as name.mcpack.
        PluginMinecraft.ApplyMod(mod("Castle.mcworld"), "name.mcpack", AUTHORITY);
        PluginMinecraft.ApplyMod(mod("Tower.mcpack"), "", AUTHORITY);

        assertEquals(Arrays.asList("success", "success"), reports);
        assertArrayEquals(MOD, Files.readAllBytes(new File(downloads, "name.mcpack").toPath()));
        assertArrayEquals(MOD, Files.readAllBytes(new File(downloads, "Tower.mcpack").toPath()));
        // applying a shorter mod under the same name leaves none of the old bytes
        PluginMinecraft.ApplyMod(Files.write(temp.newFile("Short.mcpack").toPath(), new byte[] {1}).toString(), "Tower.mcpack", AUTHORITY);
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(downloads, "Tower.mcpack").toPath()));
    }

    @Test
    public void applyModReportsAMissingFileToCallbackToastAndLog() {
        // On the MediaStore path a missing source fails at the size step and reaches all three
        // channels: the callback, a toast and an error log.
        PluginMinecraft.ApplyMod(MISSING, "", AUTHORITY);

        assertEquals(Arrays.asList(Constants.C_GET_FILE_SIZE), reports);
        assertEquals(Constants.C_GET_FILE_SIZE, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("Unity").stream()
                .anyMatch(item -> item.type == Log.ERROR && item.msg.contains("FileNotFoundException")));

        // On the pre-Q path the same missing file fails while opening the source, so the second
        // report at index 1 carries a different constant.
        downloadsBeforeQ();
        PluginMinecraft.ApplyMod(MISSING, "", AUTHORITY);
        assertEquals(Constants.C_INPUT_STREAM_ORIGINAL_FILE, reports.get(1));
    }

    /**
     * Registers only a bare PackageInfo, enough for lookups by package name but with no launcher
     * activity.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void isAppInstalledAnswersWhetherThePackageIsOnTheDevice() {
        // The public check and CrossAppInternal's check must agree both before and after the
        // package is added.
        assertFalse(PluginMinecraft.IsMcpeInstalled());
        assertFalse(CrossAppInternal.IsAppInstalled(Constants.MCPE_PACKAGE_NAME));
        install(Constants.MCPE_PACKAGE_NAME);
        assertTrue(PluginMinecraft.IsMcpeInstalled());
        assertTrue(CrossAppInternal.IsAppInstalled(Constants.MCPE_PACKAGE_NAME));
        assertFalse(PluginMinecraft.IsAppInstalled("com.example.tool"));
    }

    @Test
    public void openAppByNameLaunchesTheAppOrItsStorePage() {
        install(Constants.MCPE_PACKAGE_NAME);
        // A launcher activity plus a MAIN/LAUNCHER filter lets the package manager resolve a
        // launch intent for the package.
        ComponentName launcher = new ComponentName(Constants.MCPE_PACKAGE_NAME, "com.mojang.minecraftpe.MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        PluginMinecraft.OpenAppByName(Constants.MCPE_PACKAGE_NAME);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        // Masked, because a launch intent may carry other flags. The store intent below is
        // compared exactly and must carry FLAG_ACTIVITY_NEW_TASK alone.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        PluginMinecraft.OpenAppByName("com.example.missing");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // A package with no launcher falls back to the store page, with the package name as the id
        // query parameter.
        assertEquals(Uri.parse("market://details?id=com.example.missing"), started.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        // Each OpenAppByName call started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
