/*
 * Checks FlickrClient searches against a local server that is started once with seven named photos
 * and kept in a static field. Each search clears the last answer, calls doFlickrSearch, and waits
 * until onAnswer stores the success event that FlickrClientBus delivers. The tests then check that
 * the query text arrives intact, how the paging fields are filled, and the two photo URL forms.
 * Every test instance registers itself on the bus in setUp, because JUnit builds a new instance
 * for each test.
 */
package com.meltatia.legend.clients;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.meltatia.legend.events.FlickrClientBus;
import com.meltatia.legend.models.FlickrPhotoModel;
import com.meltatia.legend.ui.activities.FlickrTesting;
import com.squareup.otto.Subscribe;

import host.flickr.FlickrStandIn;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules FlickrClient's searches rest on: the query, the paging fields, the photo URLs. The
 * plain Application: these don't use the engine, which installs once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlickrClientTest {

    /**
     * Static so that the server outlives each per-test instance; only the first setUp starts it.
     */
    private static FlickrStandIn flickr;

    /**
     * Null means no answer has come yet; only onAnswer sets it, and search reads it.
     */
    private FlickrClientBus.FlickrSuccessEvent answer;

    @Subscribe
    public void onAnswer(FlickrClientBus.FlickrSuccessEvent event) {
        answer = event;
    }

    @Before
    public void setUp() throws IOException {
        if (flickr == null) {
            // Five of the seven names contain "cat", which is why a "cat" search totals 5 below.
            flickr = FlickrTesting.startFlickr("café crème.jpg", "cafe.jpg", "cat 1.jpg", "cat 2.jpg", "cat 3.jpg", "cat 4.jpg", "cat 5.jpg");
        }
        // Each test runs on a new object, so each one must register, or onAnswer would never be
        // called on it.
        FlickrClientBus.getInstance().register(this);
    }

    private FlickrClient.FlickrPhotoSearchResponse.FlickrPhotoSearch search(String words, int page, int perPage) {
        // Cleared first so the wait cannot be satisfied by the previous search's event.
        answer = null;
        FlickrClient.getInstance().doFlickrSearch(words, page, perPage);
        FlickrTesting.waitFor(() -> answer != null);
        return answer.flickrPhotoSearchResponse.photos;
    }

    @Test
    public void wordsReachFlickrAsTyped() {
        FlickrClient.FlickrPhotoSearchResponse.FlickrPhotoSearch found = search("café crème", 1, 42);
        // A total of 1 shows the accented words and the space reached the server as typed and
        // matched the one accented file.
        assertEquals("1", found.total);
    }

    @Test
    public void pagingFieldsGoOutAndComeBack() {
        FlickrClient.FlickrPhotoSearchResponse.FlickrPhotoSearch found = search("cat", 2, 2);
        assertEquals(2, found.page);
        // Five cat photos at two per page gives ceil(5 / 2) = 3 pages.
        assertEquals(3, found.pages);
        assertEquals(2, found.perpage);
        assertEquals("5", found.total);
        assertEquals(2, found.photo.size());
        // Page 3 holds the one photo left after two full pages: 5 - 2 - 2 = 1.
        assertEquals(1, search("cat", 3, 2).photo.size());
    }

    @Test
    public void photoUrlsTakeFlickrsFormsUnderTheSetHost() {
        FlickrPhotoModel photo = search("cafe", 1, 42).photo.get(0);
        String name = photo.id + "_" + photo.secret;
        String host = System.getProperty(FlickrPhotoModel.PHOTO_HOST_PROPERTY);
        assertEquals(host + "/" + photo.server + "/" + name + "_q.jpg", photo.getPhotoUrlSmallSize());
        assertEquals(host + "/" + photo.server + "/" + name + ".jpg", photo.getPhotoUrlDefaultSize());

        // With the property cleared, the model builds URLs on the farm host taken from the photo's
        // own farm and server fields.
        System.clearProperty(FlickrPhotoModel.PHOTO_HOST_PROPERTY);
        try {
            String flickrHost = "https://farm" + photo.farm + ".staticflickr.com/" + photo.server + "/";
            assertEquals(flickrHost + name + "_q.jpg", photo.getPhotoUrlSmallSize());
            assertEquals(flickrHost + name + ".jpg", photo.getPhotoUrlDefaultSize());
        } finally {
            // Restored in finally so later tests still point at the local host, even when an
            // assertion above fails.
            System.setProperty(FlickrPhotoModel.PHOTO_HOST_PROPERTY, host);
        }
    }
}
