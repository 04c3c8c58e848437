package com.meltatia.androidbridge.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.Display;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXProject;
import com.meltatia.androidbridge.python.SXPythonException;
import com.meltatia.androidbridge.python.SXPythonInterpreter;
import com.meltatia.androidbridge.rendering.SXRenderThread;

import com.google.gson.Gson;

import timber.log.Timber;

import java.util.Locale;

/**
 * Custom preview widget so we can embed a slideshow in our layouts.
 * Controls a texture view and its SurfaceTexture.
 */
@SuppressWarnings("unused")
public class SXPreview extends FrameLayout implements Choreographer.FrameCallback, TextureView.SurfaceTextureListener,
        MediaController.MediaPlayerControl, SXAndroidBridge.InstallationCallback, SXRenderThread.Listener {

    public interface Listener {
        void onDurationReady();
        void onFirstFrame();
        void onReadyToDraw();
        void onProjectDestroyed();
    }

    public static final int MAX_RENDERING_HEIGHT = 640;
    public static final String STATE_SEEK_POSITION = "STATE_SEEK_POSITION";

    private double[] ratio = new double[]{1d, 1d};
    double[] assetTimes;
    boolean isPaused = false;
    double seekTime = 0;
    int startAsset = -1;

    // handling view

    private TextureView textureView;
    private SXRenderThread sxRenderThread;
    private SXDirectorInput sxDirectorInput;
    private View progressView, errorView;
    View pauseView;

    private Animation progressViewAnimation;
    private String pyCallIdentifier;

    private int[] renderDimensions;
    TextView debugRenderView;
    private TextView debugStateTextView;
    Listener listener;

    public SXPreview(Context context) { super(context); }

    public SXPreview(Context context, AttributeSet attrs) { super(context, attrs); }

    public SXPreview(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public SXPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private double getRatio() { return ratio[0] / ratio[1]; }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        this.setKeepScreenOn(true);
        this.progressView = findViewById(android.R.id.progress);
        this.pauseView = findViewById(android.R.id.button1);
        this.errorView = findViewById(android.R.id.message);
    }

    private void setUpRenderDebugViews() {
        debugRenderView = new TextView(getContext());
        debugRenderView.setBackgroundColor(Color.GRAY);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM);
        addView(debugRenderView, layoutParams);
    }

    private void setUpStateTextView() {
        debugStateTextView = new TextView(getContext());
        debugStateTextView.setBackgroundColor(Color.GRAY);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        addView(debugStateTextView, layoutParams);
    }

    /**
     * Shortcut to load without resetting seek
     * @param sxProject project to slideshow
     */
    public void load(SXProject sxProject) { this.load(new SXDirectorInput(sxProject)); }

    /**
     * Shortcut for not resetting time
     * @param sxDirectorInput director input to slideshow
     */
    public void load(SXDirectorInput sxDirectorInput) { this.load(sxDirectorInput, false); }

    /**
     * Load the project to preview and optionally reset the seek position
     * @param sxDirectorInput director input to slideshow
     * @param resetSeek true to restart from the beginning
     */
    public void load(SXDirectorInput sxDirectorInput, boolean resetSeek) {
        Timber.d("Load request, reset seek is %s", resetSeek);

        this.sxDirectorInput = sxDirectorInput;
        isPaused = false;
        hidePauseAction();

        if (resetSeek) seekTime = 0;

        // call requestLayout if needed
        double[] projectRatio = sxDirectorInput.parameters.getRatio();
        // When a render thread already exists, a new ratio only requests layout and returns; the
        // resulting surface size change reloads the project from onSurfaceTextureSizeChanged, so
        // the progress view and installation callback are skipped on this path.
        if (projectRatio[0] != ratio[0] || projectRatio[1] != ratio[1]) {
            ratio = projectRatio;
            if (this.sxRenderThread != null) {
                // force layout if there is a new ratio
                requestLayout();
                return;
            }
        }

        showProgress();
        hideError();
        SXAndroidBridge.notifyWhenInstalled(this);
    }

    @Override public void onSXDataInstalled() { startProject(); }

    private void startProject() {
        // Reuses the existing surface when the texture view is attached and available; otherwise a
        // fresh texture view is added and loading resumes from onSurfaceTextureAvailable.
        if (isTextureViewAttached() && textureView.isAvailable()) {
            unloadProject();
            loadProject();
        } else {
            setUpTextureView();
        }
    }

    /**
     * Creates a new texture view for the preview area
     */
    private void setUpTextureView() {
        // Removing the previous texture view first keeps at most one texture view as child 0,
        // below the progress, pause and error views.
        destroySurface();
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        super.addView(textureView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private boolean isTextureViewAttached() {
        return this.indexOfChild(textureView) >= 0;
    }

    @Override public void onSurfaceTextureUpdated(SurfaceTexture s) {}

    @Override public void onSurfaceTextureSizeChanged(SurfaceTexture s, int width, int height) {
        Timber.d("Surface Texture size changed %sx%s", width, height);

        updateRenderDimensions(width, height);
        int oldHeight = sxRenderThread.getSurfaceHeight();
        int oldWidth = sxRenderThread.getSurfaceWidth();
        sxRenderThread.setSurfaceSize(width, height);

        // consider 1% ratio difference acceptable
        if (Math.abs(oldWidth * 100 / oldHeight - width * 100 / height) > 1) {
            // force full change if the ratio changed.
            // we can't directly change the ratio we are rendering but better cleaning resources first
            this.load(sxDirectorInput);
        }
    }

    @Override public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Timber.d("Surface Texture available %sx%s", width, height);

        this.updateRenderDimensions(width, height);
        sxRenderThread = SXRenderThread.newInstance(getDisplayRefreshRate(getContext()), surfaceTexture, width, height);
        sxRenderThread.setListener(this);
        sxRenderThread.start();
        loadProject();
    }

    /**
     * Updates sample dimensions size with correct ratio
     * @param surfaceWidth current surface width
     * @param surfaceHeight surface height
     */
    private void updateRenderDimensions(int surfaceWidth, int surfaceHeight) {
        // Rendering height is capped at MAX_RENDERING_HEIGHT and width follows the project ratio,
        // not the surface width: a 1080 px tall surface with a 16:9 ratio renders at 1137x640.
        int height = Math.min(surfaceHeight, MAX_RENDERING_HEIGHT);
        int width = (int) (height * this.getRatio());
        renderDimensions = new int[]{width, height};
    }

    /**
     * Ask python to send the preview for the GL thread to process
     */
    private void loadProject() {
        // set rendering size to preview to match rendering size
        sxDirectorInput.parameters.width = renderDimensions[0];
        sxDirectorInput.parameters.height = renderDimensions[1];

        final String directorInput = sxDirectorInput.toJson();
        pyCallIdentifier = SXPythonInterpreter.executeFunction("get_elements_end_times", "director.api.mobile", new String[]{directorInput}, new SXPythonInterpreter.Listener() {
            @Override public void onSuccess(String pyCallIdentifier, String result) {
                Timber.d("Asset times: %s", result);
                // assetTimes holds the end time in seconds of each element, in order; the last
                // entry is the total duration used by getDuration.
                assetTimes = new Gson().fromJson(result, double[].class);

                // activate asset change when the duration is known
                if (startAsset > -1) {
                    seekTime = getTimeForAsset(startAsset, true);
                    startAsset = -1;
                }

                // Listeners are told about the duration before the render thread loads, so
                // getDuration is already valid when onDurationReady runs.
                notifyDurationReady();

                updateRenderThread(directorInput);
            }

            @Override public void onError(String pyCallIdentifier, String error) {
                // notify python error, then switch to error mode
                if (error == null) {
                    Timber.e(new RuntimeException("SXPythonInterpreter Error"), "SXPythonInterpreter crash with no error.");
                } else  {
                    // Error text is split into lines so each line of the Python trace is reported
                    // separately.
                    Timber.e(new SXPythonException(directorInput, error.split("\n")), "Error during asset times init");
                }

                // show error
                SXPreview.this.onError(error);
            }
        });
    }

    /**
     * Asks the renderer thread to update its data
     *
     * @param directorInput director input
     */
    final void updateRenderThread(final String directorInput) {
        // now compute the preview and ask render thread to init sequence draw
        SXRenderThread.RenderHandler renderHandler = sxRenderThread.getHandler();
        // With no handler the load is not sent, but play or pause below is still applied.
        if (renderHandler != null) {
            boolean hasAudio = sxDirectorInput.project.hasAudio();
            renderHandler.sendLoadProject(directorInput, seekTime, hasAudio);
        }

        // we set the pause state in the last step of the load
        // as the unloadProject will be pause and we want this pause
        // for the timing problems
        if (this.isPaused) {
            sxRenderThread.pause();
        } else {
            sxRenderThread.play();
        }
    }

    /**
     * Notify the render thread to stop drawing and release the surface to the system so
     * it can be destroyed.
     * <p/>
     * This method will block the UI Thread until the render thread is stopped.
     *
     *
     * @param surfaceTexture widget surface
     * @return true if the surface was not released manually and can is ready to be garbage
     * collected
     */
    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Timber.d("Surface texture is destroying. Start releasing all resources.");

        // Order matters: frame callbacks and the pending Python call are removed before the render
        // thread is shut down and joined.
        unloadProject();
        finishRenderThread(surfaceTexture);

        // The widget dont release the surface, we need to do it.
        return false;
    }

    /**
     * Removes the frame callback, reset internal data, cancels the input call to python and notify
     * the listener about the project destruction.
     */
    private void unloadProject() {
        Choreographer.getInstance().removeFrameCallback(this);
        SXPythonInterpreter.cancelCall(pyCallIdentifier);
        this.assetTimes = null;
        hidePauseAction();
        resetStatsViews();
        if (listener != null) listener.onProjectDestroyed();
    }

    /**
     * Shutdown the render thread if exists. This call will block the UI thread and may take a while
     * to complete, so we should not abuse it.
     *
     * @param surfaceTexture render thread shared texture
     */
    private void finishRenderThread(SurfaceTexture surfaceTexture) {
        if (this.sxRenderThread != null) {
            final SXRenderThread.RenderHandler renderHandler = this.sxRenderThread.getHandler();
            if (renderHandler != null) {
                // Shutdown is sent before join, otherwise the join would wait forever on a thread
                // still running its loop.
                renderHandler.sendShutdown();
                // release the surface
                surfaceTexture.release();

                try {
                    Timber.d("Wait for render thread to stop. Freezing UI thread.");
                    this.sxRenderThread.join();
                } catch (InterruptedException e) {
                    // not much we can do
                    e.printStackTrace();
                }
            }

            // render thread should be released. remove references
            this.sxRenderThread = null;

            // ensure input listener is finished too.
            Choreographer.getInstance().removeFrameCallback(this);
        }
    }

    /**
     * Clear text from debugStateTextView and debugRenderView.
     */
    public void resetStatsViews() {
        if (debugStateTextView != null) debugStateTextView.setText(null);
        if (debugRenderView != null) debugRenderView.setText(null);
    }

    /**
     * Seek to asset equivalent time
     *
     * @param index element index
     * @param atAssetStart true if we need to go exactly at the start of the asset, false to give
     *                     some offset.
     */
    public void seekToAsset(int index, boolean atAssetStart) {
        if (assetTimes != null) {
            // An out-of-range index is ignored once times are known, but before that any index is
            // stored in startAsset unchecked.
            if (index >= 0 && index < assetTimes.length) {
                double time = getTimeForAsset(index, atAssetStart);
                seekTo((int) (time * 1000));
                seekTime = time;
            }
        } else {
            // we are not ready, init seek when we'll have the asset times
            startAsset = index;
        }
    }

    /**
     * get the equivalent time for the asset
     *
     * @param index index of the asset to get the position
     * @param atAssetStart true if we need to go exactly at the start of the asset, false to give
     *                     some offset.
     * @return time in seconds of the asset. Beware, it returns the time without
     * checking if the assetTimes is null.
     */
    final double getTimeForAsset(int index, boolean atAssetStart) {
        double time = 0;
        // An asset starts where the previous one ends; asset 0 starts at 0.
        if (index > 0) {
            time = assetTimes[index - 1];
        }

        if (!atAssetStart) {
            // Offset is one second into the asset or halfway through it, whichever is earlier: an
            // asset from 4 s to 5 s gives 4.5 s, one from 4 s to 10 s gives 5 s.
            time = Math.min(time + 1, time + (assetTimes[index] - time) / 2);
        }

        return time;
    }

    /**
     * Get index displayed by the current position
     *
     * @return the index of the element displayed at the current time. 0 if the time is unknown
     */
    public int getCurrentAssetIndex() {
        if (assetTimes != null) {
            final int position = getCurrentPosition();

            for (int i = 0; i < assetTimes.length; i++) {
                // Returns the first asset whose end time is after the position; past the last end
                // time the loop falls through to the fallback below.
                if (position < (int) (assetTimes[i] * 1000)) {
                    return i;
                }
            }
        }

        // Falls back to a pending seekToAsset index so callers see the requested asset before
        // times arrive.
        return startAsset >= 0 ? startAsset : 0;
    }

    /**
     * Builtin method to control media player.
     */
    public void start() {
        if (this.isPaused) {
            this.isPaused = false;
            hidePauseAction();
            if (sxRenderThread != null) {
                this.sxRenderThread.play();
                Timber.d("Playing");
                setStateText("Playing");
            }
        }
    }

    /**
     * Builtin method to control media player.
     */
    public void pause() {
        if (!this.isPaused) {
            this.isPaused = true;
            showPauseAction();
            if (this.sxRenderThread != null) {
                this.sxRenderThread.pause();
            }
            Timber.d("Paused");
            setStateText("Paused");
        }
    }

    /**
     * Builtin method to control media player.
     */
    public int getDuration() {
        return this.assetTimes != null ? (int) (this.assetTimes[assetTimes.length - 1] * 1000) : 0;
    }

    /**
     * Builtin method to control media player.
     */
    public int getCurrentPosition() {
        if (sxRenderThread != null) {
            // ask position so we can know accurately the current position
            // to stay accurate during seeks and direct thread async seek calls
            seekTime = sxRenderThread.position();
        }
        return (int) (seekTime * 1000);
    }

    /**
     * Builtin method to control media player.
     */
    public void seekTo(int time) {
        // MediaController works in milliseconds, the render thread in seconds.
        seekTime = time / 1000.0;
        if (sxRenderThread != null) sxRenderThread.seek(seekTime);
    }

    /**
     * Builtin method to control media player.
     */
    public boolean isPlaying() {
        return !this.isPaused && this.isRendering() && this.assetTimes != null;
    }

    /**
     * @return true if the progress view is no longer shown on screen
     */
    public boolean isRendering() { return progressView.getVisibility() != View.VISIBLE; }

    /**
     * Builtin method to control media player.
     */
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Builtin method to control media player.
     */
    public boolean canPause() {
        return true;
    }

    /**
     * Builtin method to control media player.
     */
    public boolean canSeekBackward() {
        return true;
    }

    /**
     * Builtin method to control media player.
     */
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Builtin method to control media player.
     */
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Toggle pause of the rendering
     */
    public void togglePause() {
        // Toggling is ignored while the progress view is visible, so the first frame must arrive
        // before the user can pause.
        if (this.isRendering()) {
            if (this.isPaused) {
                start();
            } else {
                pause();
            }
        }
    }

    /**
     * Stop the renderer, remove surface and progress view
     */
    public void stop() {
        hideProgress();
        destroySurface();
    }

    /**
     * Shortcut to use stop. some public methods are not great. We should use a cleaner way too
     * end the player.
     *
     * @return true if the surface was attached
     */
    private boolean destroySurface() {
        if (isTextureViewAttached()) {
            super.removeView(textureView);
            return true;
        }
        return false;
    }

    /**
     * Handler callback of the choreographer used to send input events
     * at the correct time on the GL thread.
     *
     * @param frameTimeNanos given by the Choreographer
     */
    @Override public void doFrame(long frameTimeNanos) {
        if (sxRenderThread != null) {
            SXRenderThread.RenderHandler renderHandler = sxRenderThread.getHandler();
            if (renderHandler != null) {
                // The callback re-posts itself each frame only while a handler exists; once the
                // thread is gone, the chain stops.
                Choreographer.getInstance().postFrameCallback(this);
                renderHandler.sendDoFrame(frameTimeNanos);
            }
        }
    }

    @Override public void readyToDraw() {
        // dispatch on the UI thread
        post(new Runnable() {
            @Override public void run() {
                setStateText(isPaused ? "Paused" : "Playing");
                Timber.d("RenderThread is ready to draw. Start choreographer frame callback");
                // Frame callbacks start only once the render thread reports it can draw;
                // unloadProject and finishRenderThread remove them again.
                Choreographer.getInstance().postFrameCallback(SXPreview.this);
                if (listener != null) listener.onReadyToDraw();
            }
        });
    }

    @Override public void onRenderDebugUpdate(int fps, int drop, double position) {
        final String message = String.format(Locale.US, "%1$dfps-%2$ddrop-%3$.2f", fps, drop, position);
        post(new Runnable() {
            @Override public void run() {
                if (debugRenderView != null) debugRenderView.setText(message);
            }
        });
    }

    @Override
    public void onFirstFrame() {
        post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                hideError();
                // The pause card is only shown now, since showPauseAction does nothing while the
                // progress view is still visible.
                if (isPaused) showPauseAction();
                if (listener != null) listener.onFirstFrame();
            }
        });
    }

    @Override
    public void onError(String error) {
        Timber.d("First frame callback");

        // dispatch on the UI thread
        post(new Runnable() {
            @Override public void run() {
                showError();
                hideProgress();
            }
        });
    }

    final void notifyDurationReady() {
        // dispatch the event on the UI Thread
        post(new Runnable() {
            @Override public void run() {
                if (listener != null) listener.onDurationReady();
            }
        });
    }

    /**
     * Show the progress (spinner) indefinitely. If a layout exist and a animation was given,
     * the animation is started.
     */
    private void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(VISIBLE);
            if (progressViewAnimation != null) progressView.startAnimation(progressViewAnimation);
        }
    }

    /**
     * Cancels the progress showing and hide the progress spinner
     */
    final void hideProgress() {
        if (progressView != null) {
            progressView.clearAnimation();
            progressView.setVisibility(GONE);
        }
    }

    /**
     * Shows the pause/play card alone if the widget is ready to be used by the user.
     */
    final void showPauseAction() {
        if (pauseView != null && this.isRendering()) {
            pauseView.setVisibility(VISIBLE);
            pauseView.animate()
                    .setListener(null)
                    .alpha(1)
                    .setDuration(150);
        }
    }

    /**
     * Hide the pause/play card alone
     */
    private void hidePauseAction() {
        if (pauseView != null) {
            // The view is made visible so the fade-out can run; it becomes GONE only when the
            // animation ends.
            pauseView.setVisibility(VISIBLE);
            pauseView.animate()
                    .setListener(null)
                    .alpha(0)
                    .setDuration(150)
                    .setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    pauseView.setVisibility(GONE);
                                }
                            }
                    );
        }
    }

    /**
     * Show a message for error (handling views are different from play/pause)
     */
    final void showError() {
        if (errorView != null) {
            errorView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hide the error message view
     */
    final void hideError() {
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }

    final void setStateText(String stateText) {
        if (debugStateTextView != null) {
            debugStateTextView.setText(stateText);
        }
    }

    /**
     * return the refresh/sync rate of the display
     *
     * @param context context to use to get the display
     * @return the rate in hertz
     */
    public static double getDisplayRefreshRate(Context context) {
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return d.getRefreshRate();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero spec is MeasureSpec.UNSPECIFIED with size 0, so the other dimension is derived
        // from the given spec's size by the ratio, in the given spec's mode.
        if (heightMeasureSpec == 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / this.getRatio()), MeasureSpec.getMode(widthMeasureSpec)));
        } else if (widthMeasureSpec == 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * this.getRatio()), MeasureSpec.getMode(heightMeasureSpec)), heightMeasureSpec);
        } else {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // Fits the ratio inside the given box: 1000x1000 with a 16:9 ratio gives height 562;
            // if that would exceed the height, width is derived from the height instead.
            int heightFromWidth = (int) (width * (1 / this.getRatio()));
            if (heightFromWidth > height) {
                width = (int) (height * this.getRatio());
            } else {
                height = heightFromWidth;
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Set the animation started when the progress view is shown.
     *
     * @param animResId id of an android animation
     */
    public void setProgressAnimation(int animResId) {
        // Resource ids are positive, so 0 or less leaves the current animation unchanged.
        if (animResId > 0) {
            progressViewAnimation = AnimationUtils.loadAnimation(getContext(), animResId);
        }
    }

    /**
     * Display debug views. Normally used when the app is in debug mode. If the views were already
     * visible, it will reset them if the showDebugView parameter is true.
     *
     * @param showDebugView true to display the debug view, false to hide it.
     */
    public void showDebugViews(boolean showDebugView) {
        // Removing first means repeated calls never stack duplicate debug views; removeView with
        // null does nothing.
        removeView(debugRenderView);
        removeView(debugStateTextView);

        if (showDebugView) {
            setUpRenderDebugViews();
            setUpStateTextView();
        }
    }

    /**
     * Add a listener to get notified internal stuff happening in the preview.
     *
     * @param listener listener to set
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putDouble(STATE_SEEK_POSITION, seekTime);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The superclass state is unwrapped from the bundle, since the superclass expects its
            // own Parcelable rather than this bundle.
            state = bundle.getParcelable("superState");
            seekTime = bundle.getDouble(STATE_SEEK_POSITION);
        }
        super.onRestoreInstanceState(state);
    }
}
