/*
 * Exports a model to an MP4 file through a native renderer addressed by the handle in nativePtr,
 * with the frame rate, bitrate and audio flag passed in at construction. start checks the
 * extension, creates the renderer in the output's folder under its base name, starts it and blocks
 * in loop until woken; onCancel stops it and release frees it.
 */
package com.meltatia.androidbridge.exporter;

import com.meltatia.androidbridge.utils.FileUtils;

import java.io.File;

public class SXMP4Exporter extends SXExporter {
    private native long nativeCreate(String parentPath, String name, int width, int height, int framerate, int bitrate, boolean enableAudio);

    private native void nativeStart(long nativePtr, String model);

    private native void nativeRelease(long nativePtr);

    private native void nativeCancel(long nativePtr);

    private long nativePtr = 0;
    private int mWidth;
    private int mHeight;
    private int mFramerate;
    private int mBitrate;
    private boolean mEnableAudio;

    public SXMP4Exporter(Listener listener, int width, int height, int framerate, int bitrate, boolean enableAudio) {
        super(listener);

        mWidth = width;
        mHeight = height;
        mFramerate = framerate;
        mBitrate = bitrate;
        mEnableAudio = enableAudio;
    }

    public synchronized void start(String inputPath, String outputPath) {
        if (!outputPath.endsWith(".mp4")) {
            throw new RuntimeException("Output path must ends with .mp4");
        }

        mOutputPath = outputPath;
        // Clears any cancel made before this start; a cancel arriving while start runs waits for
        // the lock, which loop's wait releases, and is then acted on.
        mCancelled = false;

        File outputFile = new File(outputPath);
        nativePtr = nativeCreate(outputFile.getParent(),
                                 FileUtils.filenameWithoutExtension(outputFile.getName(), ".mp4"),
                                 mWidth, mHeight, mFramerate, mBitrate, mEnableAudio);

        if (nativePtr == 0) {
            throw new RuntimeException("Failed to allocate renderer");
        }

        nativeStart(nativePtr, inputPath);

        loop();
    }

    @Override
    public synchronized void release() {
        if (nativePtr != 0) {
            nativeRelease(nativePtr);
            // Zeroing the handle makes a repeated release or a later onCancel a no-op.
            nativePtr = 0;
        }
    }

    // onCancel is called from SXExporter.loop
    @Override
    protected synchronized void onCancel() {
        if (nativePtr != 0) {
            nativeCancel(nativePtr);
        }
    }
}
