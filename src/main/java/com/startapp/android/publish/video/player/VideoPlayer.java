/*
 * Declares the contract for a video player: setters that attach event listeners and the source
 * URL, and calls that prepare, control and query playback and then release it.
 */
package com.startapp.android.publish.video.player;

/**
 * Interface to be fulfilled by any video player.
 */
public interface VideoPlayer {

    public void setCompletionListener(CompletionListener listener);

    public void setErrorListener(ErrorListener listener);

    public void setProgressListener(ProgressListener listener);

    public void setPreparedListener(PreparedListener listener);

    /**
     * Only records the source; loading it is left to prepare.
     */
    public void setVideoUrl (String url);

    public void setBufferingListener (BufferingListener listener);

    public void prepare();

    public void start();

    public void pause();

    public void stop();

    public void seekTo(int msec);

    public void setLooping(boolean isLooping);

    public int getDuration();

    public int getCurrentPosition();

    public boolean isPlaying();

    public void release();
}
