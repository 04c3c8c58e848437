package com.meltatia.legend.utils;

import android.content.Context;
import android.net.Uri;

import com.meltatia.legend.LegendConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import timber.log.Timber;

public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it and then the folder itself. Failures are
     * ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        com.meltatia.androidbridge.utils.FileUtils.deleteRecursive(fileOrDirectory, true);
    }

    /**
     * Creates the folder (and its parents) when missing and returns its absolute path, without a
     * trailing separator.
     */
    public static String getDirectory(String path) {
        return com.meltatia.androidbridge.utils.FileUtils.createDirectory(new File(path)).getAbsolutePath();
    }

    /**
     * The current local time to the second, e.g. "20240131_142501".
     */
    public static String getDateStringForFileName() {
        // Locale.US keeps the digits ASCII whatever the device language. The format also sorts by
        // time as plain text.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Copies src over dst. A failure is logged, and dst may then be incomplete.
     */
    public static void copyFileTo(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            try {
                // Opened inside the input's try, so the input is still closed when dst can't be
                // opened. Opening dst truncates it.
                OutputStream out = new FileOutputStream(dst);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    // -1 only at end of file. Each write copies just the bytes of the last read.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // The failure is swallowed: nothing returned tells the caller the copy failed.
            Timber.e(e, "Can't copy %s to %s", src, dst);
        }
    }

    /**
     * A file: Uri of a new, not yet existing, uniquely named JPEG file in the app cache.
     */
    public static Uri getRandomCachedFile(Context context) {
        // The random UUID name keeps calls from colliding. Only the Uri is made; the file is not
        // created.
        File file = new File(LegendConfig.getAppCache(context), UUID.randomUUID().toString() + ".jpg");
        return Uri.fromFile(file);
    }
}
