/*
 * Checks that SXLog.log forwards each Android log level to Timber with the same tag and message,
 * and sends an unknown level, here 42, as Log.ERROR.
 */
package com.meltatia.androidbridge.utils;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class SXLogTest {

    /**
     * Filled by the planted tree, in log order.
     */
    private final List<String> logged = new ArrayList<>();

    /**
     * Timber's forest is static, so every tree is removed after the test to stop this one
     * collecting logs in later tests.
     */
    @After
    public void uproot() {
        Timber.uprootAll();
    }

    @Test
    public void eachLevel_goesThroughTimberWithTag_unknownLevelAsError() {
        // Captured so the tree can ignore logs made on other threads.
        final Thread testThread = Thread.currentThread();
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // The library install also logs, from its own thread.
                if (Thread.currentThread() == testThread) logged.add(priority + " " + tag + " " + message);
            }
        });
        int[] levels = { Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT, 42 };
        for (int level : levels) {
            SXLog.log(level, "sx" + level, "m" + level);
        }
        List<String> expected = new ArrayList<>();
        for (int level : levels) {
            // Same order as the calls. The priority for 42 becomes Log.ERROR, while tag and
            // message still carry 42.
            expected.add((level == 42 ? Log.ERROR : level) + " sx" + level + " m" + level);
        }
        assertEquals(expected, logged);
    }
}
