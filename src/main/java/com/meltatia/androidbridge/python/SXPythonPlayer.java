/*
 * Java handle on a native player built through JNI from a Python function and module. Calls follow
 * this order: construct, set the viewer and viewport, run, then waitForReadyState. After that come
 * seek, play, pause and drawFrame, and dispose comes last. run starts an asynchronous load, and
 * onReady or onError later set the state and wake the thread blocked in waitForReadyState. A state
 * value gates the native calls so that playback methods do nothing before the player is ready.
 */
package com.meltatia.androidbridge.python;

import timber.log.Timber;

public class SXPythonPlayer {
    /**
     * Native pointer returned by create and passed to every native call; it is zeroed by dispose.
     */
    private long cptr;
    private String inputJson;
    private String pythonTraceError;
	private boolean cancelled;
    /**
     * The states are ordered so that comparisons such as state >= PLAYER_STATE_READY mean
     * "loaded".
     */
    public final int PLAYER_STATE_NONE = 0;
    public final int PLAYER_STATE_READY = 1;
    public final int PLAYER_STATE_PAUSED = 2;
    public final int PLAYER_STATE_PLAYING = 3;
    /**
     * Volatile because drawFrame and getState read it without holding the lock.
     */
    private volatile int state = PLAYER_STATE_NONE;

    protected native long create(final String function, final String module, boolean shouldProcessAudio);

    protected native void dispose(final long cptr);

    protected native void setupViewerAsEmbedded(final long cptr, final int x, final int y, final int w, final int h);

    protected native void setViewport(final long cptr, final int x, final int y, final int w, final int h);

    protected native void drawFrame(final long cptr);

    protected native void seek(final long cptr, final double time);

	protected native void run(final long cptr, final String data);

    protected native void pause(final long cptr);

    protected native void play(final long cptr);

    protected native double position(final long cptr);

    public SXPythonPlayer(final String function, final String module) {
        cptr = create(function, module, true);
		cancelled = false;
		pythonTraceError = null;
    }

    public SXPythonPlayer(final String function, final String module, boolean shouldProcessAudio) {
        cptr = create(function, module, shouldProcessAudio);
        cancelled = false;
        pythonTraceError = null;
    }

    public synchronized void setupViewerAsEmbedded(final int x, final int y, final int w, final int h) {
        setupViewerAsEmbedded(cptr, x, y, w, h);
    }

    public synchronized void setViewport(final int x, final int y, final int w, final int h) {
        setViewport(cptr, x, y, w, h);
    }

    public void drawFrame() {
        // Draws only once play or pause has moved a ready player to PAUSED or PLAYING; a player
        // that is only READY draws nothing.
        if (state >= PLAYER_STATE_PAUSED){
            drawFrame(cptr);
        }
    }

    public synchronized void pause() {
        if (state >= PLAYER_STATE_READY) {
            state = PLAYER_STATE_PAUSED;
            pause(cptr);
        }
    }

    public synchronized void play() {
        if (state >= PLAYER_STATE_READY) {
            state = PLAYER_STATE_PLAYING;
            play(cptr);
        }
    }

    public synchronized void dispose() {
        // The state is set to NONE first so that the gated methods skip native calls from here on.
        state = PLAYER_STATE_NONE;
        dispose(cptr);
        cptr = 0l;
    }

    /**
     * Run the player after loading all player asynchronously
     * This method is non blocking (won't wait for a complete load)
     * @param json JSON message to pass to the python calling function
     */
	public synchronized void run(final String json) {
		// Clears a cancel left over from an earlier load, so it cannot end this load's wait early.
		cancelled = false;
        inputJson = json;
        run(cptr, json);
	}

    /**
     * Cancel waiting in waitForReadyState() until the next call to run().
     */
	public synchronized void cancel() {
		cancelled = true;
        // Wakes a thread in waitForReadyState, whose loop then sees cancelled and stops waiting.
        notify();
	}

    public synchronized void seek(final double time) {
        if (state >= PLAYER_STATE_READY){
            seek(cptr, time);
        }
    }

    public synchronized double position() {
        // Reports 0 until the player is ready, without calling native code.
        return state < PLAYER_STATE_READY ? 0d : position(cptr);
    }

    private synchronized void onReady() {
        state = PLAYER_STATE_READY;
        notify();
	}

    private synchronized void onError(String error) {
        state = PLAYER_STATE_NONE;
        // The traceback text is kept and not cleared afterwards, so this wait and every later
        // waitForReadyState on this player throw SXPythonException.
        pythonTraceError = error;
        notify();
    }

    /**
     * Wait until ready signal is emitted
     * Waiting is interrupted if call to cancel() is made
     * @return boolean indicating whether the player is ready to be drawn
     */
	public synchronized boolean waitForReadyState() {
        boolean ready = true;
        // The loop re-checks its conditions after each wake-up, so a spurious wake-up or an
        // interrupt, which is only logged, goes back to waiting.
        while (state < PLAYER_STATE_READY && pythonTraceError == null && !cancelled) {
			try {
				wait();
			} catch (InterruptedException e) {
				Timber.w("PythonPlayer.waitForReadyState() got interrupted");
			}
		}
		// An error is checked before cancellation, so a failed load throws even if it was also
		// cancelled.
		if (pythonTraceError != null){
			throw new SXPythonException(this.inputJson, pythonTraceError.split("\n"));
		}
		if (cancelled)
        {
            ready = false;
        }
        return ready;
	}

	public int getState(){
		return state;
	}
}
