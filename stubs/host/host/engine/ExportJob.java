// Engine stand-in: the render of one GIF or MP4 export, on its own thread, for the exporter shadows.
// It draws the legend text appearing letter by letter, calls the real exporter's onProgress after
// each frame, then onSuccess(outputPath) or onError(traceback); after cancel it calls nothing.
package host.engine;

import com.meltatia.androidbridge.exporter.SXExporter;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

abstract class ExportJob extends Thread {
    private final SXExporter exporter;
    final File output;
    final int width;
    final int height;
    private final int frames;
    private String model;
    private volatile boolean cancelled;

    ExportJob(SXExporter exporter, File output, int width, int height, int frames) {
        super("sx-export");
        setDaemon(true);
        this.exporter = exporter;
        this.output = output;
        this.width = width;
        this.height = height;
        this.frames = frames;
    }

    abstract void begin() throws IOException;

    abstract void addFrame(BufferedImage frame) throws IOException;

    abstract void end() throws IOException;

    void start(String model) {
        this.model = model;
        start();
    }

    /** Called with the real exporter's lock held (its onCancel and release are synchronized). */
    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        String error = null;
        try {
            EngineInput input = new EngineInput(model);
            begin();
            for (int i = 1; i <= frames && !cancelled; i++) {
                addFrame(input.frame(width, height, i / (double) frames));
                if (!cancelled) {
                    ReflectionHelpers.callInstanceMethod(SXExporter.class, exporter, "onProgress",
                            ClassParameter.from(double.class, i / (double) frames));
                }
            }
            end();
        } catch (Exception e) {
            error = EngineInput.traceback("export", e);
        }
        synchronized (exporter) {
            if (cancelled) {
                output.delete();
            } else if (error == null) {
                ReflectionHelpers.callInstanceMethod(SXExporter.class, exporter, "onSuccess",
                        ClassParameter.from(String.class, output.getPath()));
            } else {
                ReflectionHelpers.callInstanceMethod(SXExporter.class, exporter, "onError",
                        ClassParameter.from(String.class, error));
            }
        }
    }
}
