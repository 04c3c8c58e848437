/*
 * Holds the single Otto bus on which FlickrClient posts search outcomes: a success event carrying
 * the parsed response, or a failure event carrying the Retrofit error. Subscribers register here
 * to receive them; a Bus built with no arguments enforces main-thread use by default.
 */
package com.meltatia.legend.events;

import com.squareup.otto.Bus;
import com.meltatia.legend.clients.FlickrClient;

import retrofit.RetrofitError;

public class FlickrClientBus {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private FlickrClientBus() {
    }

    public static class FlickrFailureEvent {
        public final RetrofitError error;

        public FlickrFailureEvent(RetrofitError error) {
            this.error = error;
        }
    }

    public static class FlickrSuccessEvent {
        public final FlickrClient.FlickrPhotoSearchResponse flickrPhotoSearchResponse;

        public FlickrSuccessEvent(FlickrClient.FlickrPhotoSearchResponse flickrPhotoSearchResponse) {
            this.flickrPhotoSearchResponse = flickrPhotoSearchResponse;
        }
    }

}
