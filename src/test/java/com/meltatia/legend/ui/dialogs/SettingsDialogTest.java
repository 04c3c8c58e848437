/*
 * Checks the settings dialog that the share screen opens from its tune button. Seeding
 * "export_pref" with the large ratio and 720 quality must make the dialog open with those choices
 * checked and with the video-only hint visible. Each later tap must be written to the preferences
 * at once. The hint must go invisible at 512 and come back at 1080. The positive button closes the
 * dialog. ShareActivity is built from the intent that MainActivity's start action records.
 */
package com.meltatia.legend.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.meltatia.legend.ui.activities.MainActivity;
import com.meltatia.legend.ui.activities.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import text.intromaker.video.intro.R;

/** Settings on the share screen: saved choices checked, each change saved at once, the hint. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    @Test
    public void tuneShowsSavedChoicesAndSavesEachChange() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("export_pref", Context.MODE_PRIVATE);
        // commit() makes the seeded values readable before ShareActivity and the dialog load them.
        prefs.edit().putString("export_aspect_ratio", "large").putInt("export_quality", 720).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The start action records an intent for ShareActivity, and the next statement builds the
        // share screen from it.
        main.onStartAction();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        share.findViewById(R.id.btnTune).performClick();
        // The click only queues the dialog's showing; idling lets it appear before getLatestDialog
        // is called.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbLarge)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb720p)).isChecked());
        View hint = dialog.findViewById(R.id.tvVideoExportOnly);
        assertEquals(View.VISIBLE, hint.getVisibility());

        dialog.findViewById(R.id.rbSquare).performClick();
        // Read while the dialog is still open: the choice is saved on the tap, not when the dialog
        // closes.
        assertEquals("square", prefs.getString("export_aspect_ratio", null));
        dialog.findViewById(R.id.rb512p).performClick();
        assertEquals(512, prefs.getInt("export_quality", 0));
        // INVISIBLE, not GONE, so the hint keeps its space in the layout while hidden at 512.
        assertEquals(View.INVISIBLE, hint.getVisibility());
        dialog.findViewById(R.id.rb1080p).performClick();
        assertEquals(1080, prefs.getInt("export_quality", 0));
        assertEquals(View.VISIBLE, hint.getVisibility());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button dismisses the dialog once its queued work has run.
        assertFalse(dialog.isShowing());
    }

    /**
     * Runs only the main-looper tasks due now and does not move the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
