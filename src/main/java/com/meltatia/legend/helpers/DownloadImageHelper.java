/*
 * Downloads an image URL with Picasso on a new background thread, writes it as a JPEG into a
 * "dlcache" subfolder of a given directory, and reports either the saved file or an error message
 * to a weakly held listener. Both notifications are posted through a Handler made when the helper
 * is constructed. The listener callbacks therefore run on that constructing thread.
 * registerListener must come before clearListener and before any notification runs, because each
 * reads weakListener without a null check.
 */
package com.meltatia.legend.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.squareup.picasso.Picasso;
import com.meltatia.legend.utils.FileUtils;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Download bitmap, save to disk, and confirm
 */
public class DownloadImageHelper {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this helper, so
     * that thread must have one.
     */
    private final Handler handler = new Handler();

    /**
     * Held weakly, so a listener that has been garbage collected is simply skipped when a result
     * arrives.
     */
    WeakReference<Listener> weakListener;

    public interface Listener {
        void onDLImageSuccess(File file);

        void onDLImageError(String msg);
    }

    public void registerListener(Listener listener) {
        weakListener = new WeakReference<>(listener);
    }

    public void clearListener() {
        weakListener.clear();
    }

    public void downloadImageAndSave(final Context context, final String imageUrl, final String destDirPath, final String destFilename) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Picasso's get() blocks until the bitmap is loaded, which is why it runs on
                    // its own thread; a failed load throws IOException and becomes an error
                    // notification.
                    Bitmap bitmap = Picasso.with(context).load(imageUrl).get();
                    saveBitmapOnDisk(bitmap, destDirPath, destFilename);
                } catch (IOException e) {
                    notifyError(e.getMessage());
                }
            }

        }).start();

    }

    final void saveBitmapOnDisk(Bitmap bitmap, String destDirPath, String destFilename) {
        // For example, destDirPath "/data/x" passes "/data/x/dlcache" to FileUtils.getDirectory.
        String dlCachePathname = FileUtils.getDirectory(destDirPath + File.separator + "dlcache");
        File outputFile = new File(dlCachePathname, destFilename + ".jpg");
        try {
            // The boolean result is ignored: if the file already exists, the FileOutputStream
            // below overwrites it.
            outputFile.createNewFile();
            FileOutputStream out = new FileOutputStream(outputFile);
            try {
                // 90 is the JPEG quality on Bitmap.compress's 0–100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close(); //do not leak file ressource
            }
        } catch (Exception e) {
            notifyError(e.getMessage());
            return;
        }

        Timber.d("Bitmap saved at %s", dlCachePathname);
        notifySuccess(outputFile);
    }

    private void notifySuccess(final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Listener listener = weakListener.get();
                if (listener != null) {
                    listener.onDLImageSuccess(file);
                }
            }
        });
    }

    final void notifyError(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Listener listener = weakListener.get();
                if (listener != null) {
                    listener.onDLImageError(msg);
                }
            }
        });
    }


}
