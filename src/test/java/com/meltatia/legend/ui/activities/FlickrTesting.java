package com.meltatia.legend.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import host.flickr.FlickrStandIn;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import text.intromaker.video.intro.R;

/** What the Flickr tests share: the stand-in on a folder of small JPEGs, a search, waiting. */
public final class FlickrTesting {

    /** The stand-in's photo folder. */
    public static File photos;

    /**
     * Starts the Flickr stand-in on a new folder with a 64x48 JPEG per name and points the app at
     * it. Once per JVM: FlickrClient keeps the endpoint it reads first.
     */
    public static FlickrStandIn startFlickr(String... names) throws IOException {
        // A new temp folder on each call, so photos from an earlier test don't turn up in
        // searches.
        photos = Files.createTempDirectory("flickr").toFile();
        for (String name : names) {
            // Black 64x48 RGB with no alpha channel, which the JPEG writer accepts. Tests rely on
            // width 64 to recognise an unchanged download.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(photos, name));
        }
        FlickrStandIn flickr = new FlickrStandIn(photos);
        flickr.pointSettings();
        return flickr;
    }

    /** Taps the toolbelt's search button and returns the request it starts. */
    static ShadowActivity.IntentForResult tapSearchButton(MainActivity main) {
        main.findViewById(R.id.btnFabSearch).performClick();
        // Runs the click's posted work before the started activity is read. The result is null if
        // nothing started.
        shadowOf(getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Starts the search screen with intent, searches words and waits for that many thumbnails. */
    static FlickrSearchActivity searchFor(Intent intent, String words, int photoCount) {
        FlickrSearchActivity search = Robolectric.buildActivity(FlickrSearchActivity.class, intent).setup().get();
        type(search, words);
        RecyclerView grid = search.findViewById(R.id.rvFlickrPhotos);
        // Fails the test if the grid doesn't show that many thumbnails within the waitFor limit.
        waitFor(() -> thumbnailsShown(grid) == photoCount);
        return search;
    }

    /** How many of the grid's photos show a thumbnail. */
    static int thumbnailsShown(RecyclerView grid) {
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid child is taken to be the ImageView itself. A child of any other type
            // throws ClassCastException.
            if (((ImageView) grid.getChildAt(i)).getDrawable() != null) {
                shown++;
            }
        }
        return shown;
    }

    /** Types words into etSearch and presses the keyboard's search action. */
    static void type(FlickrSearchActivity search, String words) {
        EditText etSearch = search.findViewById(R.id.etSearch);
        etSearch.setText(words);
        // Runs the screen's search handler as the keyboard's search key would, with no soft
        // keyboard.
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Runs the main looper (Retrofit's and Picasso's callbacks, layout) until done, at most 10 s. */
    public static void waitFor(BooleanSupplier done) {
        // At most 200 rounds of 50 ms real sleep, about 10 s. idleFor moves the looper clock 20 ms
        // so delayed posts come due. The sleep lets network and decoder threads get on.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // A timeout ends here as an assertion failure, not a silent return.
        assertTrue(done.getAsBoolean());
    }
}
