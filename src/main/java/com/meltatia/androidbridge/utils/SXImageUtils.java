package com.meltatia.androidbridge.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.a.a.d.b.a.e_2;
import com.a.a.d.d.a.aa;
import com.a.a.d.d.a.k;
import com.a.a.h_2;
import com.a.a.i.b;

import e.a.a_2;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutionException;

public class SXImageUtils
{
    /**
     * Blocks the calling thread until the image has been loaded and scaled to fit within limitSize
     * on both sides.
     */
    public static void resizeImage(Context context, String path, String outputPath, int limitSize, boolean cacheResult)
            throws FileNotFoundException, InterruptedException, ExecutionException {
        a_2.b("resizeImage %dpx task started for %s", limitSize, path);
        try {
            Bitmap bitmap = (Bitmap) h_2
                    .b(context)
                    .a(path)
                    .d()
                    .a()
                    .c(limitSize, limitSize)
                    .get();

            // The image is written as JPEG at quality 99 whatever the source format. The output
            // stream is never explicitly closed here.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 99, new FileOutputStream(outputPath));
            a_2.b("resizeImage %dx%d task completed at %s.", bitmap.getWidth(), bitmap.getHeight(), outputPath);
        } catch (Exception e) {
            a_2.a(e, e.getMessage());
            // The failure is logged and then rethrown to the caller.
            throw e;
        }
    }

    public static void createVideoThumbnail(Context context, String path, String outputPath, int width, int height, long timeUs)
            throws FileNotFoundException, InterruptedException, ExecutionException {
        a_2.b("createVideoThumbnail %dx%d task started for %s", width, height, path);
        try {
            Bitmap bitmap;

            // A negative timeUs means no specific time was asked for, so the default decoder picks
            // the frame.
            if (timeUs < 0) {
                bitmap = (Bitmap) h_2
                        .b(context)
                        .a(path)
                        .d()
                        .c(width, height)
                        .get();
            } else {
                // Decode the frame at the requested time with a dedicated video decoder,
                // keyed by the time so cached frames at other times are not reused
                e_2 bitmapPool = h_2.a(context).a();
                // The frame time is narrowed to int. Values above about 2147 seconds in
                // microseconds overflow.
                aa frameResourceDecoder = new aa((int) timeUs);
                k videoBitmapDecoder = new k(frameResourceDecoder, bitmapPool, com.a.a.d.a_2.d);

                bitmap = (Bitmap) h_2
                        .b(context)
                        .a(path)
                        .d()
                        .a(new b(Long.toString(timeUs)))
                        .b(videoBitmapDecoder)
                        .c(width, height)
                        .get();
            }

            bitmap.compress(Bitmap.CompressFormat.JPEG, 99, new FileOutputStream(outputPath));
            a_2.b("createVideoThumbnail %dx%d task completed at %s", width, height, outputPath);
        } catch (Exception e) {
            a_2.a(e, e.getMessage());
            throw e;
        }
    }
}
