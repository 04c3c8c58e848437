// Engine stand-in: the native MP4 renderer behind SXMP4Exporter under Robolectric. nativeStart
// encodes one second of H.264 video (jcodec) of the requested size and frame rate to
// parent/name.mp4 from its own thread, reporting to the real exporter as the native renderer does;
// nativeCancel stops it. No audio track is written.
package host.engine;

import com.meltatia.androidbridge.exporter.SXMP4Exporter;

import org.jcodec.api.awt.AWTSequenceEncoder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = SXMP4Exporter.class, isInAndroidSdk = false)
public class ShadowSXMP4Exporter {
    private static final AtomicLong handles = new AtomicLong();

    @RealObject private SXMP4Exporter realExporter;
    private ExportJob job;

    @Implementation
    protected long nativeCreate(String parentPath, String name, int width, int height, final int framerate,
                                int bitrate, boolean enableAudio) {
        job = new ExportJob(realExporter, new File(parentPath, name + ".mp4"), width, height, framerate) {
            private AWTSequenceEncoder encoder;

            @Override
            void begin() throws IOException {
                encoder = AWTSequenceEncoder.createSequenceEncoder(output, framerate);
            }

            @Override
            void addFrame(BufferedImage frame) throws IOException {
                encoder.encodeImage(frame);
            }

            @Override
            void end() throws IOException {
                encoder.finish();
            }
        };
        return handles.incrementAndGet();
    }

    @Implementation
    protected void nativeStart(long nativePtr, String model) {
        job.start(model);
    }

    @Implementation
    protected void nativeCancel(long nativePtr) {
        job.cancel();
    }

    @Implementation
    protected void nativeRelease(long nativePtr) {
        job.cancel();
    }
}
