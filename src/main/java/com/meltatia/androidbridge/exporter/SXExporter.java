/*
 * Base for exporters that pass a model to a native renderer and block the calling thread until the
 * export ends. A subclass's start calls loop, which waits on this object's monitor until cancel,
 * onError or onSuccess notifies it; mCancelled then decides whether onCancel runs.
 */
package com.meltatia.androidbridge.exporter;

public abstract class SXExporter {
    interface Listener {
        void onProgress(double percentage);

        void onError(String error);

        void onSuccess(String outputPath, String thumbnailPath);
    }

    protected String mOutputPath;
    protected boolean mCancelled;
    protected Listener mListener;

    public abstract void start(String inputPath, String outputPath);

    public abstract void release();

    public SXExporter(Listener listener) {
        mListener = listener;
    }

    public synchronized void cancel() {
        mCancelled = true;
        notify();
    }

    /**
     * Checks the flag first so an earlier cancel is handled without waiting; wait releases the
     * monitor, letting the synchronized callbacks enter and notify.
     */
    protected synchronized void loop() {
        if (mCancelled) {
            onCancel();
        } else {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (mCancelled) {
                onCancel();
            }
        }
    }

    protected abstract void onCancel();

    protected void onProgress(double progress) {
        mListener.onProgress(progress);
    }

    protected synchronized void onError(String error) {
        mListener.onError(error);
        notify();
    }

    protected synchronized void onSuccess(String outputPath, String thumbnailPath) {
        mListener.onSuccess(outputPath, thumbnailPath);
        notify();
    }

    protected synchronized void onSuccess(String outputPath) {
        mListener.onSuccess(outputPath, null);
        notify();
    }
}
