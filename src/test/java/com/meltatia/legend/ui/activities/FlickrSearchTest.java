package com.meltatia.legend.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltatia.legend.LegendConfig;

import host.flickr.FlickrStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import text.intromaker.video.intro.R;

/** The toolbelt's search button, a search, the grid of thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class FlickrSearchTest {

    @Test
    public void searchButtonStartsASearchThatFillsTheGridWithSmallThumbnails() throws Exception {
        FlickrStandIn flickr = FlickrTesting.startFlickr("red sunset.jpg", "sunset_sea.jpg", "Sunset.jpg", "cat.jpg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult request = FlickrTesting.tapSearchButton(main);
        // The search is started for a result under request code 348.
        assertEquals(348, request.requestCode);
        Intent intent = request.intent;
        assertEquals(FlickrSearchActivity.class.getName(), intent.getComponent().getClassName());
        // Downloads must go to LegendConfig.getAppCache; the save name is only checked to be
        // present.
        assertEquals(LegendConfig.getAppCache(main), intent.getStringExtra(FlickrSearchActivity.EXTRA_IMAGE_SAVE_DIR_PATH));
        assertNotNull(intent.getStringExtra(FlickrSearchActivity.EXTRA_IMAGE_SAVE_NAME));

        FlickrSearchActivity search = Robolectric.buildActivity(FlickrSearchActivity.class, intent).setup().get();
        View progress = search.findViewById(android.R.id.progress);
        FlickrTesting.type(search, "sunset");
        // The spinner shows as soon as the search action fires and is hidden when the answer
        // arrives, which waitFor waits for.
        assertEquals(View.VISIBLE, progress.getVisibility());
        FlickrTesting.waitFor(() -> progress.getVisibility() == View.GONE);

        RecyclerView grid = search.findViewById(R.id.rvFlickrPhotos);
        // The grid has three columns and one item per match: the three sunset names, not cat.jpg.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        // Thumbnails load after the item count is known, so the test waits until each of the three
        // cells has a drawable.
        FlickrTesting.waitFor(() -> FlickrTesting.thumbnailsShown(grid) == 3);
        int thumbnails = 0;
        for (String path : flickr.paths) {
            if (path.endsWith(".jpg")) {
                assertTrue(path, path.endsWith("_q.jpg"));
                thumbnails++;
            }
        }
        assertEquals(3, thumbnails);

        // A search with no match empties the grid instead of keeping the previous results.
        FlickrTesting.type(search, "zebra");
        FlickrTesting.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
