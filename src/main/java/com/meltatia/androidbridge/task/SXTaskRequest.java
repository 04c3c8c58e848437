/*
 * Wraps a native task object, built from a task ID and priority flag, so Java code can add int and
 * string arguments, run it on its own thread via Thread.start, and get success, error and progress
 * callbacks through a Listener. The handle in nativePtr is shared state: each method that touches
 * it locks on this, and does nothing when the handle is zero. Arguments must be added before the
 * thread starts, because run takes the handle away. Cancelling drops the listener, so any later
 * callbacks are ignored.
 */
package com.meltatia.androidbridge.task;

public class SXTaskRequest extends Thread
{

    /**
     * Native handle; zero once run has taken it or release has freed it.
     */
    private long nativePtr;
    private Listener listener;
    private boolean cancelled;
    /**
     * Time of the last delivered progress callback; it starts at construction, so progress
     * reported within the first second is dropped.
     */
    private long progressUpdate = System.currentTimeMillis();

    public SXTaskRequest(String taskID, boolean highPriority,
                         Listener listener)
    {
        nativePtr = nativeCreate(taskID, highPriority);
        if (nativePtr == 0)
        {
            throw new RuntimeException("Could not allocate TM::TaskRequest");
        }
        this.listener = listener;
        cancelled = false;
    }

    private native long nativeCreate(String taskID, boolean highPriority);

    public synchronized void addIntArgument(int argument)
    {
        if (nativePtr != 0)
        {
            nativeAddIntArgument(nativePtr, argument);
        }
    }

    private native void nativeAddIntArgument(long nativePtr, int argument);

    public synchronized void addStringArgument(String argument)
    {
        if (nativePtr != 0)
        {
            nativeAddStringArgument(nativePtr, argument);
        }
    }

    private native void nativeAddStringArgument(long nativePtr, String argument);

    @Override
    public void run()
    {
        if (nativePtr != 0)
        {
            long nativePtr;
            // The handle is copied and cleared under the lock, so a later release or second run
            // finds zero and cannot touch the handle nativeRun is using.
            synchronized (this)
            {
                nativePtr = this.nativePtr;
                this.nativePtr = 0;
            }
            nativeRun(nativePtr);
        }
    }

    private native void nativeRun(long nativePtr);

    public synchronized void cancel()
    {
        cancelled = true;
        listener = null;
    }

    public synchronized boolean isCancelled()
    {
        return cancelled;
    }

    public synchronized void release()
    {
        if (nativePtr != 0)
        {
            nativeRelease(nativePtr);
            nativePtr = 0;
        }
    }

    private native void nativeRelease(long nativePtr);

    private synchronized void onSuccess(String outputDirectory)
    {
        if (listener != null)
        {
            listener.onSuccess(outputDirectory);
        }
    }

    private synchronized void onError(String message)
    {
        if (listener != null)
        {
            listener.onError(message);
        }
    }

    private synchronized void onProgress(double progress)
    {
        if (listener != null)
        {
            long now = System.currentTimeMillis();
            // Passes on at most one report per second: with construction at 0 ms, reports at 500
            // and 1200 ms deliver only 1200, then 2100 is dropped (900 ms later) and 2300 is
            // delivered.
            if (now - progressUpdate > 1_000)
            {
                progressUpdate = now;
                listener.onProgress(progress);
            }
        }
    }

    public interface Listener
    {
        void onSuccess(String outputDirectory);
        void onError(String message);
        void onProgress(double progress);
    }
}
