// Engine stand-in: the native player behind SXPythonPlayer under Robolectric. run() loads the
// director input on the stand-in's own thread and calls the player's onReady (or onError with a
// Python traceback); the position then follows the host clock while playing, looping over the
// project's duration. Nothing is drawn.
package host.engine;

import android.os.SystemClock;

import com.meltatia.androidbridge.python.SXPythonPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.atomic.AtomicLong;

@Implements(value = SXPythonPlayer.class, isInAndroidSdk = false)
public class ShadowSXPythonPlayer {
    private static final AtomicLong handles = new AtomicLong();

    @RealObject private SXPythonPlayer realPlayer;
    private double duration;
    private double startPosition;
    private long playingSinceMillis = -1;

    @Implementation
    protected long create(String function, String module, boolean shouldProcessAudio) {
        return handles.incrementAndGet();
    }

    @Implementation
    protected void run(long cptr, final String data) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    double[] endTimes = new EngineInput(data).elementEndTimes();
                    synchronized (ShadowSXPythonPlayer.this) {
                        duration = endTimes[endTimes.length - 1];
                    }
                } catch (Exception e) {
                    ReflectionHelpers.callInstanceMethod(realPlayer, "onError",
                            ClassParameter.from(String.class, EngineInput.traceback("avrender_with_director", e)));
                    return;
                }
                ReflectionHelpers.callInstanceMethod(realPlayer, "onReady");
            }
        }, "sx-python-player");
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    protected synchronized double position(long cptr) {
        double position = startPosition;
        if (playingSinceMillis >= 0) {
            position += (SystemClock.uptimeMillis() - playingSinceMillis) / 1000.0;
        }
        return duration > 0 ? position % duration : position;
    }

    @Implementation
    protected synchronized void seek(long cptr, double time) {
        startPosition = time;
        if (playingSinceMillis >= 0) playingSinceMillis = SystemClock.uptimeMillis();
    }

    @Implementation
    protected synchronized void pause(long cptr) {
        startPosition = position(cptr);
        playingSinceMillis = -1;
    }

    @Implementation
    protected synchronized void play(long cptr) {
        if (playingSinceMillis < 0) playingSinceMillis = SystemClock.uptimeMillis();
    }
}
