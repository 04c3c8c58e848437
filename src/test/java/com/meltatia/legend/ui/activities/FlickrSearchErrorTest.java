package com.meltatia.legend.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import host.flickr.FlickrStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import text.intromaker.video.intro.R;

/**
 * A failed download, a server error (500) and no server all show flickr_search_error, and the
 * search screen stays. The plain Application: the search screen doesn't use the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlickrSearchErrorTest {

    @Test
    public void failuresShowTheSearchErrorAndStay() throws Exception {
        // One dog.jpg is in the folder, so the first search shows exactly one thumbnail.
        FlickrStandIn flickr = FlickrTesting.startFlickr("dog.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlickrSearchActivity.class)
                .putExtra(FlickrSearchActivity.EXTRA_IMAGE_SAVE_DIR_PATH, FlickrTesting.photos.getPath())
                .putExtra(FlickrSearchActivity.EXTRA_IMAGE_SAVE_NAME, "photo");
        FlickrSearchActivity search = FlickrTesting.searchFor(intent, "dog", 1);
        // android.R.id.progress is the search spinner; after every failed search it must be GONE.
        View progress = search.findViewById(android.R.id.progress);
        String error = search.getString(R.string.flickr_search_error);

        // The photo gone, its download fails (404).
        assertTrue(new File(FlickrTesting.photos, "dog.jpg").delete());
        ((RecyclerView) search.findViewById(R.id.rvFlickrPhotos)).getChildAt(0).performClick();
        // The download fails off the main thread, so waitFor pumps the looper until a toast
        // appears.
        FlickrTesting.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // The tap's progress dialog is dismissed and the screen does not finish, unlike the
        // successful pick in FlickrPickPhotoTest.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(search.isFinishing());

        // The folder gone, the server answers 500.
        ShadowToast.reset();
        // File.delete removes only an empty folder, so this holds because dog.jpg was deleted
        // above.
        assertTrue(FlickrTesting.photos.delete());
        FlickrTesting.type(search, "dog");
        FlickrTesting.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // The spinner shown by the new search is hidden again after the 500.
        assertEquals(View.GONE, progress.getVisibility());

        ShadowToast.reset();
        flickr.stop();
        FlickrTesting.type(search, "dog");
        FlickrTesting.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress.getVisibility());
    }
}
