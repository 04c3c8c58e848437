/*
 * Drives the rate prompt through one launched MainActivity. Between calls to
 * showRateDialogIfNeeded the test edits the "rate_this_app" preferences directly, then checks
 * ShadowDialog for whether a dialog was shown. The steps must run in this order, because each one
 * starts from the preferences and dialog state the previous step left: the first-launch record,
 * opt-out, below the limits, the day limit, Later, and then the once-per-launch limit.
 */
package com.meltatia.legend.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.meltatia.legend.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rate prompt's thresholds, and Later. */
@RunWith(RobolectricTestRunner.class)
public class RateThisAppHelperTest {

    /**
     * Long arithmetic, so that start - 10 * DAY below is computed as a long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void thresholdsAndLater() {
        // Taken before the launch, so a date stored during the launch is at least start.
        long start = System.currentTimeMillis();
        // setup() runs the launch, which counts it; a launch count of 1 is the proof.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);

        // The first launch is counted and dated, and asks nothing.
        assertEquals(1, prefs.getInt("launch_count", 0));
        assertTrue(prefs.getLong("first_launch_date", 0) >= start);
        // One launch on its first day is below both limits.
        assertNull(ShadowDialog.getLatestDialog());

        // Opted out: never, whatever the count.
        prefs.edit().putBoolean("opt_out", true).putInt("launch_count", 100).commit();
        // Opt-out wins even at 100 launches.
        RateThisAppHelper.showRateDialogIfNeeded(activity);
        assertNull(ShadowDialog.getLatestDialog());

        // Below both thresholds: 6 launches, 9 days.
        prefs.edit().putBoolean("opt_out", false).putInt("launch_count", 6)
                .putLong("first_launch_date", start - 9 * DAY).commit();
        // 6 launches over 9 days stay under both limits, so neither limit has been reached yet.
        RateThisAppHelper.showRateDialogIfNeeded(activity);
        assertNull(ShadowDialog.getLatestDialog());

        // Ten days are enough, with few launches.
        prefs.edit().putInt("launch_count", 1).putLong("first_launch_date", start - 10 * DAY).commit();
        // A single launch, but 10 days since the first one: the day limit alone is enough to show
        // the prompt.
        RateThisAppHelper.showRateDialogIfNeeded(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Later starts the count and the days again.
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the click's queued work on the main looper so that the dismiss and the preference
        // writes happen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, prefs.getInt("launch_count", -1));
        // Later stores a new first-launch date of now, and leaves opt_out false so the prompt can
        // come back.
        assertTrue(prefs.getLong("first_launch_date", 0) >= start);
        assertFalse(prefs.getBoolean("opt_out", false));

        // At most once per launch, even past a threshold.
        prefs.edit().putInt("launch_count", 7).commit();
        RateThisAppHelper.showRateDialogIfNeeded(activity);
        // Count 7 would pass the launch limit, but this launch has already shown one dialog, so
        // the shown count stays at 1.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
