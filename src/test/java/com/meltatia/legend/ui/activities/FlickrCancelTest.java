/*
 * Drives the main screen and the Flickr search screen under Robolectric to check that cancelling a
 * search changes nothing. The search screen is built from the request that the main screen
 * recorded, its cancel button is clicked, and its result is fed back into the main screen by hand.
 */
package com.meltatia.legend.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import text.intromaker.video.intro.R;

/** The cancel button (btCancel) hands back RESULT_CANCELED and the main screen stays as it was. */
@RunWith(RobolectricTestRunner.class)
public class FlickrCancelTest {

    @Test
    public void cancelReturnsCanceledAndLeavesTheMainScreenUnchanged() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The legend text is captured before the search so the last assertion can compare against
        // it.
        String legendText = main.sxDirectorInput.project.getLegendText();
        ShadowActivity.IntentForResult request = FlickrTesting.tapSearchButton(main);
        // Robolectric records started activities but does not launch them, so the search screen is
        // built from the recorded intent.
        FlickrSearchActivity search = Robolectric.buildActivity(FlickrSearchActivity.class, request.intent).setup().get();

        search.findViewById(R.id.btCancel).performClick();
        // Idling the main looper runs any work the click posted before finishing is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());

        // The result is handed back as the OS would on return. RESULT_CANCELED must start no crop
        // activity, set no media path and leave the text alone.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(search).getResultIntent());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertNull(main.sxDirectorInput.project.getMediaFilePath());
        assertEquals(legendText, main.sxDirectorInput.project.getLegendText());
    }
}
