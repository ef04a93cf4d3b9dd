/*
 * Copies a file at a given path into the public Downloads area. It returns null on success, or an
 * McPluginException naming the step that failed. On API 29 and later it reads the source size,
 * inserts a Downloads row under a timestamped name and streams into it. Earlier releases stream
 * into a FileProvider URI for a same-named file in the Downloads directory. Both paths finish in
 * writeBytes.
 */
package com.belvarel.mcplugin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MinecraftPluginInternal {
    private Context context;

    public MinecraftPluginInternal(Context context) {
        this.context = context;
    }

    /**
     * The branch is chosen by API level: authority is used only below API 29, and the size only on
     * 29 and later.
     */
    public McPluginException AddMod(String path, String filename, String authority) {
        Log.w("Unity", "Add mod: " + path + " " + filename + " " + authority);
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            long size = 0;
            try {
                Uri uri = Uri.fromFile(file);
                ContentResolver resolver = context.getContentResolver();
                // Only the stat size is read here; a missing source file ends the call with the
                // file-size condition.
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
                size = pfd.getStatSize();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return new McPluginException(Constants.C_GET_FILE_SIZE, e);
            }
            return write(file, filename, size);
        } else {
            return write(file, filename, authority);
        }
    }

    private McPluginException write(File file, String filename, String authority) {
        Log.d("Unity", "not Q");
        String name = "";
        if (filename.isEmpty()) {
            name = file.getName();
        } else {
            name = filename;
        }
        File downloadFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        // The authority must match a FileProvider whose configured paths cover the Downloads
        // directory, or this call throws.
        Uri fileUri = FileProvider.getUriForFile(context, authority, downloadFile);
        return writeBytes(fileUri, file);
    }

    private McPluginException write(File file, String filename, long size) {
        Log.d("Unity", "Q");
        String name = "";
        if (filename.isEmpty()) {
            name = file.getName();
        } else {
            name = filename;
        }
        // Splits at the last dot; with no dot the whole name is the base and the extension is
        // empty. For example "pack.zip" splits into "pack" and ".zip", and with currentTimeMillis
        // 123 becomes "pack123.zip"; "a.b.zip" keeps only ".zip".
        int lastIndexOfDot = name.lastIndexOf('.');
        if (lastIndexOfDot < 0) {
            lastIndexOfDot = name.length();
        }
        String targetName = name.substring(0, lastIndexOfDot);
        String ext = name.substring(lastIndexOfDot);
        Log.d("Unity", targetName + " " + ext);
        // Insert a timestamp before the extension
        targetName += System.currentTimeMillis();
        targetName = targetName + ext;
        Log.d("Unity", targetName);
        Uri fileUri = getNewFileUriAndroid(context.getContentResolver(), targetName, size);
        // A null URI from the insert ends with the URI condition and an empty stack trace.
        if (null != fileUri) {
            return writeBytes(fileUri, file);
        } else {
            return new McPluginException(Constants.C_URI_NOT_CREATED, "");
        }
    }

    /**
     * Copies the source into the URI in 8 KiB chunks, writing only the n bytes each read returns.
     * It returns null when every step succeeds, and each failing step maps to its own condition.
     */
    private McPluginException writeBytes(Uri uri, File source) {
        ContentResolver resolver = context.getContentResolver();
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(source);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new McPluginException(Constants.C_INPUT_STREAM_ORIGINAL_FILE, e);
        }
        OutputStream outputStream = null;
        try {
            // "rwt" opens for writing and truncates existing content, so no old bytes remain past
            // the new end.
            outputStream = resolver.openOutputStream(uri, "rwt");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new McPluginException(Constants.C_OUTPUT_STREAM_ORIGINAL_FILE, e);
        }
        try {
            int bufferSize = 1024 * 8;
            byte[] buffer = new byte[bufferSize];
            int n = 0;
            while (-1 != (n = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, n);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return new McPluginException(Constants.C_WRITE_FILE, e);
        }
        // Clears the row's pending flag once the bytes are written, so the download becomes
        // visible to other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.IS_PENDING, false);
            resolver.update(uri, values, null, null);
        }
        return null;
    }

    /**
     * Inserts a row into the external Downloads collection with the display name, a generic binary
     * MIME type and the source size. The resolver may return null, which the caller treats as
     * failure.
     */
    private static Uri getNewFileUriAndroid(ContentResolver resolver, String desiredFileName, long size) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, desiredFileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, Constants.MIME_TYPE);
        values.put(MediaStore.MediaColumns.SIZE, size);
        return resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
    }

    private String getDownloadsPath() {
        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return downloadFolder.getAbsolutePath();
    }

}
