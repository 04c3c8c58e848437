/*
 * Checks that Never opts out for good. The launch count is preset to 6 before MainActivity is
 * built, so counting this launch takes it to 7 and the prompt shows at once. The test taps Never,
 * then checks that opt_out is stored and that no activity was started.
 */
package com.meltatia.legend.helpers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Never: the prompt is answered for good (a launch of its own, since it asks once per launch). */
@RunWith(RobolectricTestRunner.class)
public class RateThisAppNeverTest {

    @Test
    public void neverOptsOut() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
        // Committed before the build so that the launch reads it.
        prefs.edit().putInt("launch_count", 6).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the click's work run before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("opt_out", false));
        // Never stores the opt-out and opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
