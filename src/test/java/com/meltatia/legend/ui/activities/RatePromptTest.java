/*
 * Checks the rate prompt on one real launch of MainActivity. The "rate_this_app" preferences are
 * seeded with launch_count 6 and a first-launch time of now, so the launch under test becomes the
 * seventh. That launch must raise the count to 7 and show the rating dialog with its title.
 * Recreating the activity must leave both the count and the number of shown dialogs unchanged. The
 * positive button must then start a market VIEW intent for the app's package and save opt_out as
 * true.
 */
package com.meltatia.legend.ui.activities;

import static com.meltatia.legend.ui.activities.PickImageTest.idle;
import static com.meltatia.legend.ui.activities.PickImageTest.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import text.intromaker.video.intro.R;

/** The launch that reaches the count asks for a rating; Rate opens the store page. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    @Test
    public void seventhLaunchAsksOnceAndRateOpensStorePage() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the seeded values are already in place when launchMain
        // reads them; apply() could leave that write still pending.
        prefs.edit().putInt("launch_count", 6).putLong("first_launch_date", System.currentTimeMillis()).commit();

        ActivityController<MainActivity> controller = launchMain();
        assertEquals(7, prefs.getInt("launch_count", 0));
        // Cast to AlertDialog so the title view and the positive button can be reached;
        // getLatestDialog is the dialog most recently shown in this test.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(controller.get().getString(R.string.rate_dialog_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // Recreating the screen is not a new launch.
        controller.recreate();
        assertEquals(7, prefs.getInt("launch_count", 0));
        // The shown-dialog list covers both activity instances, so a size of 1 means the recreated
        // screen did not show a second prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the click, so the started intent is recorded before
        // it is read.
        idle();
        // The store intent is read from the application's shadow, not the activity's, and
        // getNextStartedActivity removes it from the recorded starts.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=text.intromaker.video.intro"), store.getData());
        assertTrue(prefs.getBoolean("opt_out", false));
    }
}
