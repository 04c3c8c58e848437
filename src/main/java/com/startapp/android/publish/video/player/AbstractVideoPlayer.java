/*
 * Stores the event listeners and video URL that any VideoPlayer needs, so subclasses only have to
 * write the playback methods. Each setter replaces the stored reference, so a later call overrides
 * an earlier one and passing null clears it.
 */
package com.startapp.android.publish.video.player;

/**
 * Declared abstract because it leaves prepare, start, pause, stop, seekTo, setLooping, the queries
 * and release to subclasses.
 */
public abstract class AbstractVideoPlayer implements VideoPlayer {

    /**
     * Protected fields, so subclasses can read them directly.
     */
    protected PreparedListener preparedListener;
    protected BufferingListener bufferingListener;
    protected ErrorListener errorListener;
    protected CompletionListener completionListener;
    protected ProgressListener progressListener;
    /**
     * Stored as given, with no check for null or format.
     */
    protected String videoUrl;

    @Override
    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void setPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setBufferingListener(BufferingListener listener) {
        bufferingListener = listener;
    }

    @Override
    public void setVideoUrl (String url) {
        videoUrl = url;
    }
}
