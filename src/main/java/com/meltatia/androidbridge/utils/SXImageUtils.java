/*
 * Produces JPEG files from images and videos through Glide: each method loads the source as a
 * bitmap at the requested size, blocks on the future until decoding finishes, then compresses the
 * bitmap to the output path. Failures are logged and rethrown to the caller unchanged. Video
 * thumbnails use Glide's default frame unless a non-negative time asks for a specific frame, which
 * then gets its own decoder and cache key.
 */
package com.meltatia.androidbridge.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.signature.StringSignature;

import timber.log.Timber;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class SXImageUtils
{
    public static void resizeImage(Context context, String path, String outputPath, int limitSize, boolean cacheResult)
            throws IOException, InterruptedException, ExecutionException {
        Timber.d("resizeImage %dpx task started for %s", limitSize, path);
        try {
            // fitCenter keeps the aspect ratio inside a limitSize square, so a 4000x3000 photo
            // with limitSize 1000 comes out 1000x750.
            Bitmap bitmap = Glide
                    .with(context)
                    .load(path)
                    .asBitmap()
                    .fitCenter()
                    .into(limitSize, limitSize)
                    .get();

            // The image is written as JPEG at quality 99 whatever the source format.
            FileOutputStream out = new FileOutputStream(outputPath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 99, out);
            } finally {
                // Closed in finally so the file handle is freed even if compression throws.
                out.close();
            }
            Timber.d("resizeImage %dx%d task completed at %s.", bitmap.getWidth(), bitmap.getHeight(), outputPath);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            throw e;
        }
    }

    public static void createVideoThumbnail(Context context, String path, String outputPath, int width, int height, long timeUs)
            throws IOException, InterruptedException, ExecutionException {
        Timber.d("createVideoThumbnail %dx%d task started for %s", width, height, path);
        try {
            Bitmap bitmap;

            // A negative time means no specific frame was asked for.
            if (timeUs < 0) {
                bitmap = Glide
                        .with(context)
                        .load(path)
                        .asBitmap()
                        .into(width, height)
                        .get();
            } else {
                // Decode the frame at the requested time with a dedicated video decoder,
                // keyed by the time so cached frames at other times are not reused
                BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
                VideoBitmapDecoder frameResourceDecoder = new VideoBitmapDecoder((int) timeUs);
                FileDescriptorBitmapDecoder videoBitmapDecoder = new FileDescriptorBitmapDecoder(frameResourceDecoder, bitmapPool, DecodeFormat.DEFAULT);

                bitmap = Glide
                        .with(context)
                        .load(path)
                        .asBitmap()
                        .signature(new StringSignature(Long.toString(timeUs)))
                        .videoDecoder(videoBitmapDecoder)
                        .into(width, height)
                        .get();
            }

            FileOutputStream out = new FileOutputStream(outputPath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 99, out);
            } finally {
                // Closed in finally so the file handle is freed even if compression throws.
                out.close();
            }
            // Logs the requested size, not the size of the decoded bitmap as resizeImage does.
            Timber.d("createVideoThumbnail %dx%d task completed at %s", width, height, outputPath);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            throw e;
        }
    }
}
