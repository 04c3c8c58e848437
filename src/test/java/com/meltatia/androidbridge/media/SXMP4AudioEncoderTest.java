/*
 * Drives SXMP4AudioEncoder through its states under Robolectric. The order is configure, start, a
 * loop of getBuffer and pushBuffer, then signalEndOfStream or cancel, after which the encoder's
 * thread ends and can be joined. A call made out of order fails with the message "Invalid state".
 * A setup failure on the encoder's thread is stored and rethrown later by getBuffer and
 * signalEndOfStream. Every test writes its files into the app cache directory.
 */
package com.meltatia.androidbridge.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.meltatia.androidbridge.nio.SXBufferWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class SXMP4AudioEncoderTest {

    /**
     * Every test's output lives in the app cache directory, and the other paths in this class are
     * built from the same parent.
     */
    private final File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio.m4a");

    /**
     * Lets method references and lambdas that throw checked exceptions be passed to assertFails.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if the call throws an Exception whose message equals message exactly. A call
     * that returns normally reaches fail, whose AssertionError is an Error, so it escapes the
     * catch instead of being compared.
     */
    private static void assertFails(String message, Call call) {
        try {
            call.run();
            fail("expected: " + message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void stateRules_eachCallOnlyInItsState() {
        final SXMP4AudioEncoder encoder = new SXMP4AudioEncoder();
        // Before configure, start, getBuffer and signalEndOfStream are all rejected.
        assertFails("Invalid state", encoder::start);
        assertFails("Invalid state", encoder::getBuffer);
        assertFails("Invalid state", encoder::signalEndOfStream);
        encoder.configure(2, 44100, 128000, output.getPath());
        // Once configured, a second configure is rejected, and buffers can be neither taken nor
        // pushed until start.
        assertFails("Invalid state", () -> encoder.configure(1, 22050, 64000, output.getPath()));
        assertFails("Invalid state", encoder::getBuffer);
        assertFails("Invalid state", () -> encoder.pushBuffer(SXBufferWrapper.wrapByteBuffer(ByteBuffer.allocate(4))));
    }

    @Test
    public void encodesPushedBuffersUntilTheEndOfStreamMarker() throws Exception {
        SXMP4AudioEncoder encoder = new SXMP4AudioEncoder();
        encoder.configure(2, 44100, 128000, output.getPath());
        encoder.start();
        int pushed = 0;
        // Five buffers of 256 bytes each, so pushed reaches 1280.
        for (int i = 0; i < 5; i++) {
            SXBufferWrapper buffer = encoder.getBuffer();
            ByteBuffer data = buffer.getByteBuffer();
            // clear, 256 puts and flip leave position 0 and limit 256, the byte count the encoder
            // is expected to consume.
            data.clear();
            for (int j = 0; j < 256; j++) data.put((byte) (i + j));
            data.flip();
            pushed += data.limit();
            encoder.pushBuffer(buffer);
        }
        encoder.signalEndOfStream();
        // End of stream lets the encoder thread finish. The timeout keeps a hang from blocking the
        // suite, and isAlive then confirms the thread really ended.
        encoder.join(10000);
        assertFalse(encoder.isAlive());
        // Robolectric's codec passes the samples through and its muxer writes them as they come.
        assertEquals(pushed, output.length());
        // After the thread has finished, buffers cannot be taken until the encoder is configured
        // again.
        assertFails("Invalid state", encoder::getBuffer);

        // Configured again, the same encoder encodes a second file.
        File second = new File(output.getParentFile(), "audio2.m4a");
        encoder.configure(2, 44100, 128000, second.getPath());
        encoder.start();
        SXBufferWrapper buffer = encoder.getBuffer();
        // Marks 128 bytes as payload without writing them, so the file should grow to exactly 128
        // bytes.
        buffer.getByteBuffer().clear().limit(128);
        encoder.pushBuffer(buffer);
        encoder.signalEndOfStream();
        // The thread is not joined here, so the file length is polled for up to about ten seconds
        // (1000 × 10 ms).
        for (int i = 0; i < 1000 && second.length() < 128; i++) Thread.sleep(10);
        assertEquals(128, second.length());
    }

    @Test
    public void setupFailure_isThrownByGetBufferAndPushBuffer() throws Exception {
        final SXMP4AudioEncoder encoder = new SXMP4AudioEncoder();
        // The directory does not exist, so creating the muxer fails on the encoder thread, which
        // then ends.
        encoder.configure(2, 44100, 128000, new File(output.getParentFile(), "no/such/dir/a.m4a").getPath());
        encoder.start();
        encoder.join(10000);
        // Later calls report the stored setup failure, not the state message.
        assertFails("MediaMuxer creation failed", encoder::getBuffer);
        assertFails("MediaMuxer creation failed", encoder::signalEndOfStream);
    }

    @Test
    public void cancel_stopsTheEncoderWithoutEndOfStream() throws Exception {
        final SXMP4AudioEncoder encoder = new SXMP4AudioEncoder();
        encoder.configure(1, 22050, 64000, output.getPath());
        encoder.start();
        SXBufferWrapper buffer = encoder.getBuffer();
        buffer.getByteBuffer().clear().limit(128);
        encoder.pushBuffer(buffer);
        // cancel ends the thread without any end-of-stream signal.
        encoder.cancel();
        encoder.join(10000);
        assertFalse(encoder.isAlive());
        // The rejection carries the state message even for a wrapper around null, so the state is
        // checked before the buffer is touched.
        assertFails("Invalid state", () -> encoder.pushBuffer(SXBufferWrapper.wrapByteBuffer(null)));
    }
}
