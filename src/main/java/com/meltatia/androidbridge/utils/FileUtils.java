/*
 * Small file helpers: recursive deletion, creating a .nomedia marker or a directory tree,
 * stripping a known extension, and asking the content resolver for a MIME type.
 */
package com.meltatia.androidbridge.utils;

import android.content.Context;
import android.net.Uri;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;

public class FileUtils
{
    /**
     * Children are always deleted; deleteFile only decides whether the starting file or directory
     * itself goes, so false empties a directory but keeps it. listFiles gives null for a plain
     * file, which then skips straight to deletion.
     */
    public static void deleteRecursive(File fileOrDirectory, boolean deleteFile)
    {
        File[] files = fileOrDirectory.listFiles();
        if (files != null)
        {
            for (File child : files)
            {
                deleteRecursive(child, true);
            }
        }
        if (deleteFile)
        {
            fileOrDirectory.delete();
        }
    }

    public static void createNoMediaFile(String path)
    {
        File file = new File(path, ".nomedia");
        try
        {
            // Creating over an existing marker just returns false; IO errors are logged, not
            // thrown.
            file.createNewFile();
        }
        catch (IOException e)
        {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
    }

    public static File createDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String filenameWithoutExtension(String filename, String extension) {
        // Cuts extension.length() characters off the end without checking them, so "photo.jpg"
        // with ".jpg" gives "photo"; an extension longer than the name throws.
        return filename.substring(0, filename.length() - extension.length());
    }

    /**
     * Convenience method
     * @return If not available return null
     */
    public static String mimeType(Context context, String url) {
        return context.getContentResolver().getType(Uri.parse(url));
    }
}
