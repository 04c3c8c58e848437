/*
 * Tests SXImageUtils.resizeImage on a PNG written to the cache. The result must fit the size
 * limit, keep the aspect ratio and be JPEG, and a missing source must fail without leaving an
 * output file. The calls go through offMainThread, which SXVideoThumbnailTest also uses.
 */
package com.meltatia.androidbridge.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class SXImageUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the call on a worker thread, as the engine does, while the main looper runs for Glide. */
    static void offMainThread(Callable<Void> call) throws Exception {
        FutureTask<Void> task = new FutureTask<>(call);
        new Thread(task).start();
        // The main looper is idled repeatedly while the worker runs, since work posted to the main
        // thread would otherwise never run and the task would never finish. The 5 ms sleep avoids
        // a busy spin.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // get rethrows any failure of the call wrapped in an ExecutionException, which callers
        // then see.
        task.get();
    }

    /**
     * Writes a solid-colour PNG of the given size at quality 100 and returns its file.
     */
    private File writeImage(String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void resizeImage_fitsTheLimitAndWritesJpeg_missingSourceRethrows() throws Exception {
        final File source = writeImage("wide.png", 400, 200, Color.RED);
        final File output = new File(context.getCacheDir(), "resized.jpg");
        offMainThread(() -> {
            // For 400×200 with a limit of 100, the longer side becomes 100 and the other keeps the
            // 2:1 ratio, giving 50.
            SXImageUtils.resizeImage(context, source.getPath(), output.getPath(), 100, false);
            return null;
        });
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, filling outMimeType and the dimensions without
        // decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(100, options.outWidth);
        assertEquals(50, options.outHeight);

        final File missingOutput = new File(context.getCacheDir(), "none.jpg");
        try {
            offMainThread(() -> {
                SXImageUtils.resizeImage(context, "/no/such/image.png", missingOutput.getPath(), 100, false);
                return null;
            });
            fail();
        } catch (ExecutionException e) {
            // resizeImage itself throws an ExecutionException for a missing source, and the
            // FutureTask wraps that in its own.
            assertEquals(ExecutionException.class, e.getCause().getClass());
        }
        // A failed resize leaves no output file behind.
        assertFalse(missingOutput.exists());
    }
}
