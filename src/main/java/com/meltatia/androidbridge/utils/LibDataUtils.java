/*
 * Installs bundled library data from a zip in the app's assets to a fixed install path, and
 * removes it again. The import is skipped when the install path exists, unless forced; otherwise
 * it wipes old data, unzips, wipes again on failure, and only then drops a .nomedia marker in the
 * library root. Two separate helpers read the app's version code and check for low storage.
 */
package com.meltatia.androidbridge.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;

import com.meltatia.androidbridge.SXAndroidBridge;

import timber.log.Timber;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LibDataUtils
{
    public static void importLibraryDataOnDevice(Context context, boolean force) throws IOException
    {
        File file = new File(SXAndroidBridge.LIB_DATA_INSTALL_PATH);
        if (force || !file.exists())
        {
            // Old data goes first so files from an earlier install never mix with the new ones.
            deleteLibraryData();

            try {
                unzipDataToDevice(SXAndroidBridge.DATA_ZIP_NAME, SXAndroidBridge.LIB_DATA_INSTALL_PATH, context.getAssets());
            } catch (IOException e) {
                // Partial data is removed, so the next start installs again instead of taking it
                // as installed.
                deleteLibraryData();
                throw e;
            }

            // The marker is written only after a complete unzip.
            FileUtils.createNoMediaFile(SXAndroidBridge.LIB_ROOT_PATH);
        }
    }

    /**
     * Entry names are appended to targetFolderPath with no separator, so the path must end with
     * one: "/x/lib/" plus "a/b.dat" gives "/x/lib/a/b.dat". File entries need their folders made
     * by earlier directory entries, since FileOutputStream does not create parent folders.
     */
    private static void unzipDataToDevice(String zipFile, String targetFolderPath, AssetManager assets) throws IOException
    {
        InputStream is = assets.open(zipFile);
        ZipInputStream zis = new ZipInputStream(is);
        Timber.d("Start unzipping & installing our data to %s", targetFolderPath);
        long startTime = System.currentTimeMillis();

        try {
            byte[] buffer = new byte[1024];
            ZipEntry ze;
            while((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    String path = targetFolderPath + ze.getName();
                    File folder = new File(path);

                    if (!folder.isDirectory()) {
                        folder.mkdirs();
                    }
                } else {
                    FileOutputStream fos = new FileOutputStream(targetFolderPath + ze.getName());
                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    try {
                        int count;
                        // The zip stream returns -1 at the end of the current entry, not of the
                        // whole archive; data is copied 1024 bytes at a time.
                        while (((count = zis.read(buffer)) != -1)) {
                            bos.write(buffer, 0, count);
                        }
                    } catch (Exception e) {
                        Timber.e(e, "Error while installing %s", targetFolderPath + ze.getName());
                        // The install fails rather than leave truncated data behind as installed.
                        throw e;
                    } finally {
                        // closeEntry moves past this entry so that getNextEntry can continue.
                        zis.closeEntry();
                        bos.close();
                        fos.close();
                    }
                }
            }
        } finally {
            // Closing the zip stream also closes the asset stream beneath it.
            zis.close();
        }
        Timber.d("Unzipping complete in %d ms", System.currentTimeMillis() - startTime);
    }

    public static void deleteLibraryData()
    {
        Timber.d("Start remove library data at %s", SXAndroidBridge.LIB_ROOT_PATH);
        long startTime = System.currentTimeMillis();
        // Passing false keeps the root directory itself but clears all its contents; the cache
        // directory is removed entirely.
        FileUtils.deleteRecursive(new File(SXAndroidBridge.LIB_ROOT_PATH), false);
        FileUtils.deleteRecursive(new File(SXAndroidBridge.LIB_CACHE_PATH), true); // delete lib cached directory
        Timber.d("Remove library data complete in %d ms", System.currentTimeMillis() - startTime);
    }

    public static int getAppVersionCode(Context context)
    {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch (Exception e)
        {
            Timber.e(e, e.getMessage());
        }
        return versionCode;
    }

    public static boolean isStorageLow(Context context)
    {
        // With a null receiver nothing is registered; the call only returns the current sticky
        // broadcast for the action, so non-null means a low-storage broadcast is still being held.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));
        return intent != null;
    }
}
