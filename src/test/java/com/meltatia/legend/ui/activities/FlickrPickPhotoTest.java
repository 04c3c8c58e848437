package com.meltatia.legend.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import host.flickr.FlickrStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import text.intromaker.video.intro.R;

/** A tapped photo is downloaded, handed back, cropped and becomes the legend. */
@RunWith(RobolectricTestRunner.class)
public class FlickrPickPhotoTest {

    @Test
    public void tappedPhotoIsDownloadedCroppedAndBecomesTheImageLegend() throws Exception {
        FlickrStandIn flickr = FlickrTesting.startFlickr("cat.jpg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult request = FlickrTesting.tapSearchButton(main);
        FlickrSearchActivity search = FlickrTesting.searchFor(request.intent, "cat", 1);

        ((RecyclerView) search.findViewById(R.id.rvFlickrPhotos)).getChildAt(0).performClick();
        // The tap shows a ProgressDialog while the full-size photo downloads.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        // Leaving the screen hides the dialog; the download goes on and is handed back.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(search);
        assertFalse(dialog.isShowing());
        // The download runs off the main thread, so waitFor keeps pumping the looper until the
        // search screen finishes itself with the result.
        FlickrTesting.waitFor(search::isFinishing);
        String last = flickr.paths.get(flickr.paths.size() - 1);
        assertTrue(last, last.matches("/65535/\\d+_[0-9a-f]+\\.jpg"));

        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        // The download lands in <EXTRA_IMAGE_SAVE_DIR_PATH>/dlcache/<EXTRA_IMAGE_SAVE_NAME>.jpg,
        // both taken from the request the main screen sent.
        File file = new File(request.intent.getStringExtra(FlickrSearchActivity.EXTRA_IMAGE_SAVE_DIR_PATH)
                + "/dlcache/" + request.intent.getStringExtra(FlickrSearchActivity.EXTRA_IMAGE_SAVE_NAME) + ".jpg");
        assertEquals(Uri.fromFile(file), result.getData());
        // Width 64 shows the saved file is the original 64x48 photo, not a thumbnail.
        assertEquals(64, BitmapFactory.decodeFile(file.getPath()).getWidth());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        // On RESULT_OK the main screen does not use the photo directly but starts UCrop under
        // REQUEST_CROP.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // UCropActivity is set up from the main screen's intent, and its recorded result code and
        // intent are handed back to the main screen.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get());
        shadowOf(main).receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());
        String cropped = UCrop.getOutput(cropper.getResultIntent()).getPath();
        // The width changes from 64 to 48, so the media path is the cropped output, not the
        // download.
        assertEquals(48, BitmapFactory.decodeFile(cropped).getWidth());
        assertEquals(cropped, main.sxDirectorInput.project.getMediaFilePath());
        // The project's first video part becomes an Image part.
        assertEquals("Image", main.sxDirectorInput.project.getProjectContent().videoParts.get(0).type);
    }
}
