/*
 * Checks the media toolbelt on MainActivity. The toggle opens it, fading the four tools in and
 * shifting them. Back closes it without finishing the activity or starting anything. With text
 * entered, opening it and toggling again starts ShareActivity, and the legend text travels as a
 * parcelable extra. The share screen built from that intent must have both pickers set up.
 * Finally, opening and closing without animation must leave the tools where the animated open left
 * them.
 */
package com.meltatia.legend.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.legend.ui.layouts.ToolbeltLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import text.intromaker.video.intro.R;

/** Toolbelt: open, close with back, and go on to ShareActivity with the project. */
@RunWith(RobolectricTestRunner.class)
public class ToolbeltTest {

    /**
     * The four tool buttons whose visibility and translation are checked, in a fixed order that
     * the opened array follows.
     */
    private static final int[] TOOLS = {R.id.btnFabPickMedia, R.id.btnFabCapturePhoto, R.id.btnFabSearch,
            R.id.btnFabDeleteMedia};

    @Test
    public void toggleOpensBackClosesToggleAgainStartsShare() {
        // A launcher intent; setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ToolbeltLayout toolbelt = activity.findViewById(R.id.lMediaToolbelt);
        View toggle = activity.findViewById(R.id.btnFabToggleToolbelt);
        assertToolsVisible(activity, false);

        toggle.performClick();
        animate();
        assertTrue(toolbelt.isOpened());
        assertToolsVisible(activity, true);
        // Saves each tool's translationX after the animated open, to compare with the open done
        // without animation at the end.
        float[] opened = new float[TOOLS.length];
        for (int i = 0; i < TOOLS.length; i++) {
            opened[i] = activity.findViewById(TOOLS[i]).getTranslationX();
        }

        // Back on an open toolbelt must only close it: the activity keeps running and no activity
        // is started.
        activity.onBackPressed();
        animate();
        assertFalse(toolbelt.isOpened());
        assertFalse(activity.isFinishing());
        assertToolsVisible(activity, false);
        assertNull(shadowOf(activity).getNextStartedActivity());

        toggle.performClick();
        animate();
        ((EditText) activity.findViewById(R.id.etLegendText)).setText("To the share screen");
        // Toggling again with text in the field leads to the share screen instead of only closing
        // the toolbelt.
        toggle.performClick();
        animate();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // The project reaches ShareActivity as a parcelable SXDirectorInput extra under
        // BaseActivity.EXTRA_DIRECTOR_INPUT.
        SXDirectorInput<SXLegendProject> input = next.getParcelableExtra(BaseActivity.EXTRA_DIRECTOR_INPUT);
        assertEquals("To the share screen", input.project.getLegendText());

        // Building ShareActivity from the same intent proves that the extra can be read back and
        // sets up both pickers.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        animate();
        assertNotNull(share.rvLegendColorPicker.getAdapter());
        assertNotNull(share.rvEffectPicker.getAdapter());
        assertEquals("To the share screen", share.sxDirectorInput.project.getLegendText());

        // Opened without animation, the tools end where the animation leaves them.
        toolbelt.closeToolbelt(false);
        assertToolsVisible(activity, false);
        toolbelt.openToolbelt(false);
        assertTrue(toolbelt.isOpened());
        assertToolsVisible(activity, true);
        for (int i = 0; i < TOOLS.length; i++) {
            // A delta of 0 demands exactly the same translation as the animated open.
            assertEquals(opened[i], activity.findViewById(TOOLS[i]).getTranslationX(), 0f);
        }
    }

    /**
     * Moves the main looper clock on by one second, long enough here for toolbelt animations to
     * end.
     */
    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A tool counts as shown only when it is VISIBLE and its alpha is exactly 1, so a tool that is
     * hidden or still fading counts as not shown.
     */
    private static void assertToolsVisible(MainActivity activity, boolean visible) {
        for (int id : TOOLS) {
            View tool = activity.findViewById(id);
            assertEquals(visible, tool.getVisibility() == View.VISIBLE && tool.getAlpha() == 1f);
        }
    }
}
