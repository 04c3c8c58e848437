// Engine stand-in: the native GIF renderer behind SXGIFExporter under Robolectric. nativeStart
// writes an animated GIF (javax.imageio) of the requested size to parent/name.gif from its own
// thread, reporting to the real exporter as the native renderer does; nativeCancel stops it.
package host.engine;

import com.meltatia.androidbridge.exporter.SXGIFExporter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

@Implements(value = SXGIFExporter.class, isInAndroidSdk = false)
public class ShadowSXGIFExporter {
    private static final AtomicLong handles = new AtomicLong();
    private static final int FRAMES = 12;
    private static final String FORMAT = "javax_imageio_gif_image_1.0";

    @RealObject private SXGIFExporter realExporter;
    private ExportJob job;

    @Implementation
    protected long nativeCreate(String parentPath, String name, int width, int height) {
        job = new ExportJob(realExporter, new File(parentPath, name + ".gif"), width, height, FRAMES) {
            private ImageWriter writer;
            private ImageOutputStream stream;
            private IIOMetadata metadata;

            @Override
            void begin() throws IOException {
                writer = ImageIO.getImageWritersBySuffix("gif").next();
                stream = ImageIO.createImageOutputStream(output);
                writer.setOutput(stream);
                metadata = writer.getDefaultImageMetadata(
                        ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_RGB), null);
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(FORMAT);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", "10");
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                loop.setAttribute("applicationID", "NETSCAPE");
                loop.setAttribute("authenticationCode", "2.0");
                loop.setUserObject(new byte[]{1, 0, 0});
                IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
                extensions.appendChild(loop);
                root.appendChild(extensions);
                metadata.setFromTree(FORMAT, root);
                writer.prepareWriteSequence(null);
            }

            @Override
            void addFrame(BufferedImage frame) throws IOException {
                writer.writeToSequence(new IIOImage(frame, null, metadata), null);
            }

            @Override
            void end() throws IOException {
                writer.endWriteSequence();
                stream.close();
            }
        };
        return handles.incrementAndGet();
    }

    @Implementation
    protected void nativeStart(long nativePtr, String model, int mediaType) {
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
