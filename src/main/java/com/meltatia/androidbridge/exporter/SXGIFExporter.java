/*
 * Exports a model to a GIF file through a native renderer addressed by a handle held in nativePtr.
 * start checks the extension, creates the renderer from the output's folder, base name and size,
 * starts it with the chosen media type and blocks in loop; onCancel forwards to the renderer and
 * release frees it.
 */
package com.meltatia.androidbridge.exporter;

import com.meltatia.androidbridge.utils.FileUtils;

import java.io.File;

public class SXGIFExporter extends SXExporter {
    private native long nativeCreate(String parentPath, String name, int width, int height);

    private native void nativeStart(long nativePtr, String model, int mediaType);

    private native void nativeRelease(long nativePtr);

    private native void nativeCancel(long nativePtr);

    private long nativePtr = 0;
    private int mWidth;
    private int mHeight;

    public static final int MEDIA_TYPE_FLAT = 0;
    public static final int MEDIA_TYPE_STATIC = 1;
    public static final int MEDIA_TYPE_MOVIE = 2;
    private int mediaType = MEDIA_TYPE_FLAT;

    public SXGIFExporter(Listener listener, int width, int height, int mediaType) {
        super(listener);

        mWidth = width;
        mHeight = height;
        this.mediaType = mediaType;
    }

    public synchronized void start(String inputPath, String outputPath) {
        if (!outputPath.endsWith(".gif")) {
            throw new RuntimeException("Output path must ends with .gif");
        }

        mOutputPath = outputPath;
        mCancelled = false;

        File outputFile = new File(outputPath);
        nativePtr = nativeCreate(outputFile.getParent(),
                                 FileUtils.filenameWithoutExtension(outputFile.getName(), ".gif"),
                                 mWidth,
                                 mHeight);

        // A zero handle means the renderer was not created, so nothing is started and the caller
        // gets an exception.
        if (nativePtr == 0) {
            throw new RuntimeException("Failed to allocate renderer");
        }

        nativeStart(nativePtr, inputPath, mediaType);

        loop();
    }

    @Override
    public synchronized void release() {
        if (nativePtr != 0) {
            nativeRelease(nativePtr);
            // Zeroing the handle makes a second release, or a later onCancel, do nothing.
            nativePtr = 0;
        }
    }

    @Override
    protected synchronized void onCancel() {
        if (nativePtr != 0) {
            nativeCancel(nativePtr);
        }
    }
}
