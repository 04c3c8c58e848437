/*
 * Tests SXImageUtils.createVideoThumbnail using Robolectric's shadow MediaMetadataRetriever. Two
 * solid-colour frames are registered for one file, red at time 0 and blue at 2,000,000
 * microseconds, and the thumbnail for that later time must come out blue. A descriptor transform
 * resolves the descriptor that is opened back to the file's path, so the shadow finds the
 * registered frames.
 */
package com.meltatia.androidbridge.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Separate from SXImageUtilsTest: each test that runs the main looper needs its own JVM. */
@RunWith(RobolectricTestRunner.class)
public class SXVideoThumbnailTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void createVideoThumbnail_takesTheFrameAtTheRequestedTime() throws Exception {
        // The host has no video decoder: Robolectric's MediaMetadataRetriever serves frames
        // registered for a file, found here by the path behind the descriptor Glide opens.
        DataSource.setFileDescriptorTransform((FileDescriptor fd, long offset) -> {
            try {
                // Reads the private integer fd field by reflection. On Linux, /proc/self/fd/
                // followed by that number is a link to the open file's path.
                java.lang.reflect.Field field = FileDescriptor.class.getDeclaredField("fd");
                field.setAccessible(true);
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
            } catch (Exception e) {
                // The transform cannot throw checked exceptions, so failures are wrapped.
                throw new RuntimeException(e);
            }
        });
        final File video = new File(context.getCacheDir(), "clip.mp4");
        // The file must exist on disk so a descriptor can be opened for it and resolved back to
        // its path.
        Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        Bitmap first = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.RED);
        Bitmap atTwoSeconds = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        atTwoSeconds.eraseColor(Color.BLUE);
        // Registered under the canonical path because the /proc link resolves to the real path, so
        // both keys agree.
        ShadowMediaMetadataRetriever.addFrame(video.getCanonicalPath(), 0, first);
        ShadowMediaMetadataRetriever.addFrame(video.getCanonicalPath(), 2_000_000, atTwoSeconds);

        final File output = new File(context.getCacheDir(), "thumb.jpg");
        SXImageUtilsTest.offMainThread(() -> {
            // Asks for a 64×48 thumbnail at 2,000,000, the time of the blue frame.
            SXImageUtils.createVideoThumbnail(context, video.getPath(), output.getPath(), 64, 48, 2_000_000);
            return null;
        });
        Bitmap thumb = BitmapFactory.decodeFile(output.getPath());
        assertEquals(64, thumb.getWidth());
        int pixel = thumb.getPixel(32, 24);
        // At the centre pixel, red is near 0 and blue near 255. The tolerance of 8 allows small
        // colour shifts from encoding, while the red frame at time 0 would fail.
        assertEquals(0, Color.red(pixel), 8);
        assertEquals(255, Color.blue(pixel), 8);
    }
}
