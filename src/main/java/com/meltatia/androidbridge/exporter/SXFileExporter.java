/*
 * Runs one GIF or MP4 export of a director model on its own thread and reports the outcome to a
 * Listener on a Handler's thread. The constructor validates the arguments, derives the output size
 * and bitrate and writes the size into the model; run builds the matching native exporter under
 * this object's lock, serializes the model and blocks in start until the export ends, then
 * releases it. As the exporter's own listener, this class receives progress, error and success and
 * reposts each unless cancel has set the cancelled flag.
 */
package com.meltatia.androidbridge.exporter;

import android.os.Build;
import android.os.Handler;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.python.SXPythonException;

import timber.log.Timber;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

/**
 * Class used to export a model to a file.
 */
public class SXFileExporter extends Thread implements SXExporter.Listener {
    public static final int QUALITY_360P = 360;
    public static final int QUALITY_512P = 512;
    public static final int QUALITY_720P = 720;
    public static final int QUALITY_1080P = 1080;
    @Retention(RetentionPolicy.SOURCE)
    public @interface Quality {}

    public static final String FORMAT_GIF = "gif";
    public static final String FORMAT_MP4 = "mp4";
    @Retention(RetentionPolicy.SOURCE)
    public @interface Format {}

    public interface Listener {
        void progress(int percentage);

        void finished(String path, String format, String thumbnailPath);

        void error(String error);

        class EmptyListener implements Listener {
            @Override
            public void progress(int percentage) {}

            @Override
            public void finished(String path, String format, String thumbnailPath) {}

            @Override
            public void error(String error) {}
        }
    }

    /**
     * Created when the class initializes and bound to that thread's Looper, so every listener
     * callback is delivered on that thread.
     */
    private static final Handler handler = new Handler();
    private final int MP4_BITRATE = 2000000;
    private final int MP4_FRAMERATE = 30;
    Listener listener;
    private volatile SXExporter exporter;
    private SXDirectorInput model;
    private String outputPath;
    private String inputJson;
    String format;
    private int height;
    private int width;

    /**
     * Volatile so the Handler thread sees a cancel made from another thread.
     */
    volatile boolean cancelled;
    private int bitrate;

    public SXFileExporter(SXDirectorInput model, String format, @Quality int height, String outputPath, Listener listener) {
        SXAndroidBridge.checkInitialization();
        if (listener == null) {
            throw new IllegalArgumentException("Listener could not be null");
        }
        if (!format.equals(FORMAT_GIF) && !format.equals(FORMAT_MP4)) {
            throw new RuntimeException("Unsupported export format " + format);
        }
        if (height <= 0) throw new RuntimeException("No export quality found in model");
        this.outputPath = outputPath;
        this.format = format;
        double[] ar = model.parameters.getRatio();
        this.height = height;
        // Width keeps the model's ratio and is rounded to the nearest even number, e.g. height 512
        // at ratio 4:5 gives 409.6, halved 204.8, rounded 205, so width 410.
        this.width = (int) Math.round(this.height * ar[0] / ar[1] / 2) * 2;

        // Below API 18, mp4 dimensions other than these presets are rounded to multiples of 16.
        if (format.equals(FORMAT_MP4) && Build.VERSION.SDK_INT < 18) {
            int[] outputDimensions = new int[]{this.width, this.height};
            int[][] potentialDimensions = new int[][]{
                    {512, 512},
                    {1280, 720},
                    {1920, 1080}};
            boolean specialDimensionFound = false;
            for (int[] potentialDimension : potentialDimensions) {
                if (Arrays.equals(potentialDimension, outputDimensions)) {
                    specialDimensionFound = true;
                    break;
                }
            }
            if (!specialDimensionFound) {
                // Snaps height to the nearest multiple of 16 and recomputes width from it, e.g.
                // 360 at 16:9 becomes 368 (22.5 rounds to 23) and width 656.
                this.height = (int) Math.round(this.height / 16.0) * 16;
                this.width = (int) Math.round(this.height * ar[0] / ar[1] / 16.0) * 16;
            }
        }
        // The final size is written into the caller's model before run serializes it.
        model.parameters.width = this.width;
        model.parameters.height = this.height;

        // Scales from 4,000,000 at height 512 linearly with height, e.g. 720 gives 5,625,000 and
        // 1080 gives 8,437,500.
        this.bitrate = (int) Math.round(2 * MP4_BITRATE * ((double) this.height / QUALITY_512P));
        Timber.d("Export format=%s,dimension=%dx%d,bitrate=%d", format, width, this.height, bitrate);
        this.model = model;
        this.listener = listener;
        cancelled = false;
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                switch (format) {
                    case FORMAT_GIF:
                        // A project with no video parts is exported as the flat media type, any
                        // other as static.
                        int mediaType = model.project.getProjectContent().videoParts.isEmpty() ?
                                        SXGIFExporter.MEDIA_TYPE_FLAT : SXGIFExporter.MEDIA_TYPE_STATIC;
                        exporter = new SXGIFExporter(this, width, height, mediaType);
                        break;
                    case FORMAT_MP4:
                        boolean enableAudio = model.project.hasAudio();
                        exporter = new SXMP4Exporter(this, width, height, MP4_FRAMERATE, bitrate, enableAudio);
                        break;
                }
            }
            inputJson = model.toJson();
            // Blocks in the exporter's loop until it is woken by success, error or cancel.
            exporter.start(inputJson, outputPath);
        } catch (final Exception e) {
            // Any failure, including a rejected output extension or a failed renderer allocation,
            // is reported through the same path as native errors.
            onError("An error occurred when exporting model to " + outputPath);
        } finally {
            // The native renderer is freed here on every path, after start has returned, under the
            // lock that cancel() takes, so cancel never reaches a released exporter.
            synchronized (this) {
                if (exporter != null) {
                    exporter.release();
                    exporter = null;
                }
            }
        }
    }

    public void cancel() {
        // cancelled suppresses any further listener callbacks
        cancelled = true;
        synchronized (this) {
            // If called before run creates the exporter or after it is released, only the flag is
            // set.
            if (exporter != null) exporter.cancel();
        }
    }

    @Override
    public void onProgress(final double percentage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fraction is scaled and truncated, e.g. 0.456 becomes 45.
                if (!cancelled) listener.progress((int) (percentage * 100));
            }
        });
    }

    @Override
    public void onError(final String error) {
        RuntimeException e = new RuntimeException(error);
        // Messages mentioning a .py file are logged as a Python exception carrying the input JSON
        // and the message split into lines; the listener still gets the raw text.
        Timber.e(error.contains(".py") ? new SXPythonException(inputJson, error.split("\n")) : e,
                "Export error %s", error);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) listener.error(error);
            }
        });
    }

    @Override
    public void onSuccess(final String outputPath, final String thumbnailPath) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) listener.finished(outputPath, SXFileExporter.this.format,
                        thumbnailPath);
            }
        });
    }
}
