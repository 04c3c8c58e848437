/*
 * Runs SXTaskRequest, which carries out a named task on its own thread with string and int
 * arguments and reports to a Listener. The test records listener calls in order and checks that
 * the output directory lies under the cache's tasks path. It also checks the arguments file
 * written there, that a request cancelled before start reports nothing, and that release can be
 * called twice.
 */
package com.meltatia.androidbridge.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltatia.androidbridge.SXAndroidBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SXTaskRequestTest {

    /**
     * Records each callback as a string, in call order, so the test can check both order and the
     * output path.
     */
    static class Recorder implements SXTaskRequest.Listener {
        final List<String> calls = new ArrayList<>();

        @Override public void onSuccess(String outputDirectory) { calls.add("success " + outputDirectory); }

        @Override public void onError(String message) { calls.add("error " + message); }

        @Override public void onProgress(double progress) { calls.add("progress"); }
    }

    @Test
    public void aRunRequestReportsProgressAndItsOutputAndACancelledOneNothing() throws Exception {
        Recorder recorder = new Recorder();
        SXTaskRequest request = new SXTaskRequest("render_thumbnail", true, recorder);
        request.addStringArgument("clip.mp4");
        request.addIntArgument(3);
        // Progress reaches the listener at most once a second.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // start runs the task on a new thread and join waits for it, so every callback has been
        // recorded before the asserts.
        request.start();
        request.join();

        assertEquals("progress", recorder.calls.get(0));
        String last = recorder.calls.get(recorder.calls.size() - 1);
        // The actual string is the assert message, shown if the directory is not under the cache's
        // tasks path.
        assertTrue(last, last.startsWith("success " + SXAndroidBridge.LIB_CACHE_PATH + "tasks"));
        File output = new File(last.substring("success ".length()), "arguments");
        // The arguments file holds one line per argument in the order added, with the int written
        // as decimal text.
        assertEquals(Arrays.asList("clip.mp4", "3"), Files.readAllLines(output.toPath()));

        Recorder cancelled = new Recorder();
        SXTaskRequest other = new SXTaskRequest("render_thumbnail", false, cancelled);
        // Cancelled before start, the run reports no callback at all, not even progress, although
        // the clock is advanced just as before.
        other.cancel();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        other.start();
        other.join();
        assertTrue(cancelled.calls.isEmpty());

        // A released request frees its handle once and leaves it alone after that.
        SXTaskRequest released = new SXTaskRequest("render_thumbnail", false, new Recorder());
        released.release();
        released.release();
        // Adding an argument after release is expected to return without throwing.
        released.addStringArgument("late.mp4");
    }
}
