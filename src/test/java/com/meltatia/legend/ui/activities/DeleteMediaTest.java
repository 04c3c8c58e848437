/*
 * Picks a 300 by 300 image into the legend through PickImageTest's pick and crop helpers. The test
 * recreates MainActivity and checks that the picture, the typed text and the media path all
 * survive. It then deletes the media and checks that the legend is back to one Text part holding a
 * quote from R.array.quotes. A second round removes the media file first and plants a Timber tree
 * that collects ERROR messages, so the failed delete is logged while the view and the project
 * still reset.
 */
package com.meltatia.legend.ui.activities;

import static com.meltatia.legend.ui.activities.PickImageTest.assertShown;
import static com.meltatia.legend.ui.activities.PickImageTest.deliver;
import static com.meltatia.legend.ui.activities.PickImageTest.idle;
import static com.meltatia.legend.ui.activities.PickImageTest.launchMain;
import static com.meltatia.legend.ui.activities.PickImageTest.makeImage;
import static com.meltatia.legend.ui.activities.PickImageTest.pick;
import static com.meltatia.legend.ui.activities.PickImageTest.runCrop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;

import com.meltatia.androidbridge.models.SXLegendProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import text.intromaker.video.intro.R;
import timber.log.Timber;

/** An image legend across recreation, then deleting its media (also when the file is gone). */
@RunWith(RobolectricTestRunner.class)
public class DeleteMediaTest {

    @Test
    public void imageLegendSurvivesRecreationAndDeleteGoesBackToText() throws Exception {
        ActivityController<MainActivity> controller = launchMain();
        ((EditText) controller.get().findViewById(R.id.etLegendText)).setText("Keep me");
        // makeImage writes a 300 by 300 PNG; the same file is picked again in the second round.
        File picture = makeImage(controller.get(), "picture.png", 300, 300);
        pickImage(controller, picture);
        // This is the project's own copy made by the crop, not the picked file: the delete removes
        // this copy, and the original can still be picked afterwards.
        String media = controller.get().sxDirectorInput.project.getMediaFilePath();

        controller.recreate();
        MainActivity activity = controller.get();
        // A drawable after recreation means the image was reloaded from the saved project state.
        assertNotNull(((ImageView) activity.findViewById(R.id.ivLegendMedia)).getDrawable());
        assertEquals("Keep me", ((EditText) activity.findViewById(R.id.etLegendText)).getText().toString());
        assertEquals(media, activity.sxDirectorInput.project.getMediaFilePath());

        deleteMedia(activity);
        assertFalse(new File(media).exists());

        // A file that is already gone: the delete fails, is logged, and the rest goes on.
        pickImage(controller, picture);
        // A new path from the second pick, read from the same activity instance.
        media = activity.sxDirectorInput.project.getMediaFilePath();
        // assertTrue proves the file existed, so the delete that follows meets a missing file.
        assertTrue(new File(media).delete());
        final List<String> errors = new ArrayList<>();
        // Only messages at Log.ERROR priority are collected; other logging is ignored.
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                if (priority == Log.ERROR) {
                    errors.add(message);
                }
            }
        });
        deleteMedia(activity);
        // Exactly one error is logged, naming the missing path, and deleteMedia's checks still
        // pass.
        assertEquals(Arrays.asList("Can't delete " + media), errors);
    }

    /**
     * Delivers RESULT_OK with the file's URI as data to the pending pick, runs the crop, and
     * checks the 300 by 300 image is shown.
     */
    private static void pickImage(ActivityController<MainActivity> controller, File picture) throws Exception {
        deliver(controller, pick(controller), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Activity.RESULT_OK, runCrop(controller));
        assertShown(controller.get(), controller.get().sxDirectorInput.project.getMediaFilePath(), 300, 300);
    }

    /** Deletes the media: no picture shown, and a Text part with a new quote. */
    private static void deleteMedia(MainActivity activity) {
        // Idling after the click lets the delete's work run before the view and the project are
        // read.
        activity.findViewById(R.id.btnFabDeleteMedia).performClick();
        idle();
        assertNull(((ImageView) activity.findViewById(R.id.ivLegendMedia)).getDrawable());
        SXLegendProject project = activity.sxDirectorInput.project;
        // The media part is replaced rather than kept beside the text, so exactly one part
        // remains.
        assertEquals(1, project.getProjectContent().videoParts.size());
        assertTrue(project.getProjectContent().videoParts.get(0).isText());
        String text = ((EditText) activity.findViewById(R.id.etLegendText)).getText().toString();
        // The new text is one of the quotes in R.array.quotes, and the same text goes into both
        // the field and the project.
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.quotes)).contains(text));
        assertEquals(text, project.getLegendText());
    }
}
