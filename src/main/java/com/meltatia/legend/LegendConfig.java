/*
 * Builds the app's storage paths from a cache directory resolved once per process. getAppCache
 * creates an "appcache" folder under the internal cache directory on first use and keeps its
 * absolute path in a static field; getLegendsStorage appends "legends" below it and returns that
 * directory with a trailing separator.
 */
package com.meltatia.legend;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.meltatia.legend.utils.FileUtils;

import java.io.File;

public class LegendConfig {

    public static final String FILE_PROVIDER_PATH = "legends";
    public static final String EXTERNAL_DIRECTORY_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Legend";
    public static final String APP_CACHE_DIR_NAME = "appcache";
    /**
     * Null until the first getAppCache call; after that every call returns this same string.
     */
    private static String cachePath = null;

    public static String getLegendsStorage(Context context) {
        String appCachePath = getAppCache(context, true);
        String path = appCachePath + File.separator + FILE_PROVIDER_PATH;
        // The trailing separator lets callers append a file name directly, such as one from
        // getLegendUniqueName.
        return FileUtils.getDirectory(path) + File.separator;
    }

    public static String getLegendUniqueName() {
        String date = FileUtils.getDateStringForFileName();
        // The name depends only on the date string, so two calls that get the same string produce
        // the same name.
        return "IntroMaker_" + date;
    }

    public static String getAppCache(Context context) {
        return getAppCache(context, false);
    }

    public static String getAppCache(Context context, boolean isDownloadDirectory) {
        context = context.getApplicationContext();
        if (cachePath == null) {
            String cacheBasePath = retrieveInternalCachePath(context);

            File appCache = new File(cacheBasePath, APP_CACHE_DIR_NAME);
            if (!appCache.exists())
                appCache.mkdirs();

            cachePath = appCache.getAbsolutePath();
        }
        return cachePath;
    }

    private static String retrieveInternalCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static String retrieveExternalCachePath(Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        // Falls back to the shared external "Legend" folder when no external cache directory is
        // available.
        return externalCacheDir == null ? EXTERNAL_DIRECTORY_PATH : externalCacheDir.getAbsolutePath();
    }
}
