/*
 * A looper thread that owns a GL context and one SXPythonPlayer, driven by messages posted through
 * RenderHandler. run prepares the looper, creates the handler and sets up GL through the subclass
 * hooks. It then loops until a shutdown message quits the looper, and afterwards disposes the
 * player and releases GL. A load message replaces the player and blocks the thread until the
 * player is ready, cancelled or failed. A frame message draws and swaps, tracks FPS, drops late
 * frames and throttles while paused. setListener must be called before any load, frame or error,
 * because listener callbacks dereference weakListener directly.
 */
package com.meltatia.androidbridge.rendering;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.python.SXPythonException;
import com.meltatia.androidbridge.python.SXPythonPlayer;

import timber.log.Timber;

import java.lang.ref.WeakReference;

public abstract class SXRenderThread extends Thread {
    /**
     * While paused, one frame in this many is drawn.
     */
    private static final int THROTTLE_FRAME_THRESHOLD = 10;

    /**
     * Held weakly so this thread does not keep the listener alive.
     */
    private WeakReference<Listener> weakListener;
    private long refreshPeriodNanos;
    private volatile boolean isPaused = false;

    private int fpsCountFrame;
    private volatile long fpsCountStartNanos;
    private int droppedFrames;
    /**
     * Volatile because setSurfaceSize writes these from the caller's thread while the render
     * thread reads them.
     */
    protected volatile int surfaceWidth;
    protected volatile int surfaceHeight;

    protected SurfaceTexture surfaceTexture;
    private SXPythonPlayer player;
    /**
     * Created on the render thread inside run and read by other threads through getHandler; it is
     * null until run starts.
     */
    private volatile RenderHandler renderHandler;

    private int throttleFrameCount;
    private boolean firstFrame;

    protected SXRenderThread(double refreshRate, SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
        super("SXRenderThread");
        SXAndroidBridge.checkInitialization();
        // For example, at 60 Hz the period is round(16666666.67) = 16666667 ns.
        refreshPeriodNanos = Math.round(1e9 / refreshRate);
        this.surfaceTexture = surfaceTexture;
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
    }

    public static SXRenderThread newInstance(double defaultFPS, SurfaceTexture texture, int width, int height) {
        // API 17 and later get the EGL14 thread; older versions get EGL10.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return new SXRenderThreadEGL14(defaultFPS, texture, width, height);
        } else {
            return new SXRenderThreadEGL10(defaultFPS, texture, width, height);
        }
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (player != null) {
            // Called on the caller's thread; the player methods it uses are synchronized.
            player.setupViewerAsEmbedded(0, 0, surfaceWidth, surfaceHeight);
            player.setViewport(0, 0, surfaceWidth, surfaceHeight);
        }
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    @Override
    public void run() {
        // The looper must be prepared before the Handler is created, which binds the handler to
        // this thread's looper.
        Looper.prepare();

        renderHandler = new RenderHandler(this);

        Timber.d("Thread started");

        try {
            glInit();
            glMakeCurrentContext();
            // Blocks here until shutdown quits the looper.
            Looper.loop();
            Timber.d("Looper quit. Thread is shutting down...");
        } catch (Exception e) {
            complain(e, "RenderThread stopped");
        } finally {
            // The finally block runs after a normal quit and after a GL or handler exception
            // alike.
            if (player != null) {
                player.dispose();
            }
            glRelease();
            weakListener = null;
            surfaceTexture = null;
            Timber.d("Resources released. Thread is now terminated.");
        }
    }

    /**
     * Called from other threads through RenderHandler to wake the render thread if it is blocked
     * in waitForReadyState, so the next queued message can be handled.
     */
    final void cancelPlayerLock() {
        if (this.player != null) {
            this.player.cancel();
        }
    }

    /**
     * Runs on the render thread and blocks it until the player is ready, cancelled or failed; no
     * other message is handled meanwhile.
     */
    final void loadProject(final String inputJson, final double startTime, boolean enableAudio) {
        // The previous player is disposed whatever its state, a failed or cancelled one too, so its
        // native memory is freed.
        if (this.player != null) {
            Timber.d("Destroying previous player");
            this.player.dispose();
        }

        Timber.d("---Input JSON---: %s", inputJson);
        // Reset so the new project fires onFirstFrame again and starts a fresh FPS window.
        firstFrame = false;
        fpsCountStartNanos = 0;
        droppedFrames = 0;

        // Create player.
        player = new SXPythonPlayer("avrender_with_director", "director.api.mobile", enableAudio);

        player.setupViewerAsEmbedded(0, 0, surfaceWidth, surfaceHeight);
        player.setViewport(0, 0, surfaceWidth, surfaceHeight);
        player.run(inputJson);

        try {
            Timber.d("Wait for SXPythonPlayer...");
            if (player.waitForReadyState()) {
                Timber.d("SXPythonPlayer is ready. Released lock.");

                // The player starts paused or playing to match the last play or pause call made on
                // this thread.
                player.seek(startTime);
                if (isPaused) {
                    player.pause();
                } else {
                    player.play();
                }

                if (weakListener.get() != null) {
                    weakListener.get().readyToDraw();
                }
            }
        } catch (SXPythonException e) {
            // A Python failure is reported to the listener; the looper keeps running, so a later
            // load can replace the player.
            complain(e, "Python execution stopped");
        }
    }

    final void doFrame(long systemNanoTime) {
        // Throttling applies only while paused; the late-frame check still applies to frames that
        // pass it.
        if (isPaused && throttleFrame()) {
            return;
        }
        if (shouldDropFrame(systemNanoTime)) {
            return;
        }

        // Assumes a load has already created the player; frame messages must not arrive before the
        // first load.
        player.drawFrame();

        glSwapBuffers();
        updateFPS(systemNanoTime);

        if (!firstFrame) {
            firstFrame = true;
            if (weakListener.get() != null) {
                weakListener.get().onFirstFrame();
            }
        }
    }

    /**
     * While paused, only one frame out of THROTTLE_FRAME_THRESHOLD is drawn,
     * the others are skipped. It will reduce CPU load.
     */
    private boolean throttleFrame() {
        // With a threshold of 10, calls 1 to 9 return true and skip; the tenth resets the count to
        // 0 and draws.
        boolean scheduledToDrop = false;
        throttleFrameCount++;
        if (throttleFrameCount < THROTTLE_FRAME_THRESHOLD) {
            scheduledToDrop = true;
        } else {
            throttleFrameCount = 0;
        }
        return scheduledToDrop;
    }

    /**
     * When this thread gets out of sync and the latency of a frame exceeds
     * the refresh period minus 2 milliseconds, we drop the frame
     * immediately, and resume after.
     */
    private boolean shouldDropFrame(long systemNanoTime) {
        boolean scheduledToDrop = false;
        // Latency runs from the frame's timestamp to now; at 60 Hz, frames more than 16666667 −
        // 2000000 = 14666667 ns old are dropped.
        long latencyNanos = System.nanoTime() - systemNanoTime;
        if (latencyNanos > refreshPeriodNanos - 2000000L) {
            scheduledToDrop = true;
            droppedFrames++;
        }
        return scheduledToDrop;
    }

    private void updateFPS(long frameTimeNanos) {
        // The first frame only opens the window; ten frames later fps = 10 / dt seconds, reported
        // with the dropped count and the player position.
        if (fpsCountStartNanos == 0) {
            fpsCountStartNanos = frameTimeNanos;
            fpsCountFrame = 0;
        } else {
            fpsCountFrame++;
            if (fpsCountFrame == 10) {
                double dt = (frameTimeNanos - fpsCountStartNanos);
                // For example, dt = 166666670 ns gives 59.99…, which the int cast truncates to 59.
                int fps = (int)(10d / dt * 1e9);
                if (weakListener.get() != null) {
                    weakListener.get().onRenderDebugUpdate(fps, droppedFrames, player.position());
                }
                fpsCountStartNanos = frameTimeNanos;
                fpsCountFrame = 0;
            }
        }
    }

    final void shutdown() {
        // Reached through the handler on the render thread, so myLooper is this thread's looper;
        // quitting lets run reach its cleanup.
        Looper.myLooper().quit();
    }

    public void seek(final double time) {
        if (player != null) {
            player.seek(time);
        }
    }

    public double position() {
        return player == null ? 0 : player.position();
    }

    public void play() {
        // Restarts the FPS window so the time spent paused is not counted.
        fpsCountStartNanos = 0;
        isPaused = false;
        if (player != null) {
            player.play();
        }
    }

    public void pause() {
        isPaused = true;
        if (player != null) {
            player.pause();
        }
    }

    protected void complain(Throwable e, String error) {
        Timber.e(e, error);
        if (weakListener.get() != null) {
            weakListener.get().onError(error);
        }
    }

    public void setListener(Listener listener) {
        this.weakListener = new WeakReference<>(listener);
    }

    public abstract String getEglVersion();

    protected abstract void glInit();

    protected abstract void glMakeCurrentContext();

    protected abstract void glSwapBuffers();

    protected abstract void glRelease();

    public RenderHandler getHandler() {
        return renderHandler;
    }

    public interface Listener {
        void readyToDraw();
        void onFirstFrame();
        void onError(String error);
        void onRenderDebugUpdate(final int fps, final int droppedFrame, final double position);
    }

    public static class RenderHandler extends Handler {
        private WeakReference<SXRenderThread> weakRenderThread;

        private static final int MSG_DO_FRAME = 1;
        private static final int MSG_LOAD_PROJECT = 3;
        private static final int MSG_SHUTDOWN = 4;

        public RenderHandler(SXRenderThread thread) {
            weakRenderThread = new WeakReference<>(thread);
        }

        /**
         * The long timestamp travels as two ints: the high 32 bits in arg1 and the low 32 bits in
         * arg2.
         */
        public void sendDoFrame(long systemNanoTime) {
            sendMessage(obtainMessage(MSG_DO_FRAME,
                    (int) (systemNanoTime >> 32), (int) systemNanoTime));
        }

        public void sendLoadProject(final String inputJson, double preloadStartTime, boolean enableAudio) {
            // Cancels first so that a render thread still waiting on the previous load is released
            // and can reach this message; the next player run clears the cancel flag.
            cancelLock();
            Message message = obtainMessage(MSG_LOAD_PROJECT);
            Bundle bundle = new Bundle();
            bundle.putDouble("startTime", preloadStartTime);
            bundle.putString("inputJson", inputJson);
            bundle.putBoolean("enableAudio", enableAudio);
            message.setData(bundle);
            sendMessage(message);
        }

        public void sendShutdown() {
            // Cancels first for the same reason, so the shutdown message is not stuck behind a
            // waiting load.
            cancelLock();
            Timber.d("Sending shutdown thread message...");
            sendMessage(obtainMessage(MSG_SHUTDOWN));
        }

        private void cancelLock() {
            SXRenderThread renderThread = weakRenderThread.get();
            if (renderThread != null) {
                renderThread.cancelPlayerLock();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            SXRenderThread renderThread = weakRenderThread.get();
            if (renderThread == null) {
                Timber.w("weak ref is null");
            } else {
                switch (what) {
                    case MSG_DO_FRAME:
                        // Masking arg2 stops sign extension; for example, a low word of −1 becomes
                        // 4294967295 before being ORed with the shifted high word.
                        renderThread.doFrame((long) msg.arg1 << 32 | (msg.arg2 & 0xffffffffL));
                        break;
                    case MSG_LOAD_PROJECT:
                        Bundle bundle = msg.getData();
                        double preloadStartTime = bundle.getDouble("startTime");
                        String inputJson = bundle.getString("inputJson");
                        boolean enableAudio = bundle.getBoolean("enableAudio");
                        renderThread.loadProject(inputJson, preloadStartTime, enableAudio);
                        break;
                    case MSG_SHUTDOWN:
                        renderThread.shutdown();
                        break;
                    default:
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }
}
