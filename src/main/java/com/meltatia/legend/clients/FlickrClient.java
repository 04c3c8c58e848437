/*
 * Searches Flickr photos through a Retrofit REST interface and republishes each result on
 * FlickrClientBus instead of returning it. doFlickrSearch URL-encodes the text, then calls the
 * lazily built service with page, page size and the shared options map, registering the singleton
 * itself as the callback; success and failure each post one event. Callers therefore subscribe to
 * the bus before searching and must match replies to requests themselves, since every search
 * shares this one callback.
 */
package com.meltatia.legend.clients;

import com.meltatia.legend.events.FlickrClientBus;
import com.meltatia.legend.models.FlickrPhotoModel;

import timber.log.Timber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public class FlickrClient implements Callback<FlickrClient.FlickrPhotoSearchResponse> {
    public static final String FLICKR_ENDPOINT = "https://api.flickr.com/services/rest";
    private static final String FLICKR_API_KEY = "YOUR_FLICKR_API_KEY";
    /**
     * Public and mutable: an entry changed here applies to every later search, because the same
     * map is sent with each request.
     */
    public static Map<String, String> options = new HashMap<>();

    static {
        options.put("api_key", FLICKR_API_KEY);
        options.put("format", "json");
        options.put("license", "1,2,3,4,5,7");
        options.put("nojsoncallback", "1");
        options.put("extras", "o_dims,media,date_taken,original_format");
        options.put("sort", "interestingness-desc");
    }

    private static FlickrClient instance = null;
    private FlickrService flickrService;

    private FlickrClient() {
    }

    public static FlickrClient getInstance() {
        if (instance == null) {
            instance = new FlickrClient();
        }
        return instance;
    }

    public void doFlickrSearch(String query, int pageNumber, int perPage) {
        // Encoding happens here because the text parameter is declared with encodeValue = false;
        // for example "cats & dogs" becomes "cats+%26+dogs", so the ampersand cannot split the
        // query string.
        query = urlEncode(query);
        getFlickrService().searchPhotos(query, pageNumber, perPage, options, this);
    }

    @Override
    public void success(FlickrPhotoSearchResponse flickrPhotoSearchResponse, Response response) {
        Timber.d("Flickr Search success url: %s, code: %d", response.getUrl(), response.getStatus());
        FlickrClientBus.getInstance().post(new FlickrClientBus.FlickrSuccessEvent(flickrPhotoSearchResponse));
    }

    @Override
    public void failure(RetrofitError error) {
        Timber.e("Error with flickr search: %s", error);
        FlickrClientBus.getInstance().post(new FlickrClientBus.FlickrFailureEvent(error));
    }

    private String urlEncode(String query) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch, which
            // would send the raw text, is not expected to run.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        return query;
    }

    public FlickrService getFlickrService() {
        if (flickrService == null) {
            // The System property "legend.flickr.endpoint" replaces FLICKR_ENDPOINT when set; it is
            // read once, when the service is built (photo URLs: see FlickrPhotoModel).
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("legend.flickr.endpoint", FLICKR_ENDPOINT))
                    .build();

            flickrService = restAdapter.create(FlickrService.class);
        }
        return flickrService;
    }

    public interface FlickrService {
        /**
         * The method name travels in the path's query string; Retrofit appends text, page,
         * per_page and each options entry after it.
         */
        @GET("/?method=flickr.photos.search")
        void searchPhotos(@Query(value = "text", encodeValue = false) String query,
                          @Query("page") int page,
                          @Query("per_page") int pageSize,
                          @QueryMap Map<String, String> options,
                          Callback<FlickrPhotoSearchResponse> callback);
    }

    /**
     * Mirrors the JSON reply; success posts it without looking at stat, so subscribers see
     * whatever status came back.
     */
    public static class FlickrPhotoSearchResponse {
        public String            stat;
        public FlickrPhotoSearch photos;

        public static class FlickrPhotoSearch {
            public int                    page;
            public int                    pages;
            public int                    perpage;
            public String                 total;
            public List<FlickrPhotoModel> photo;
        }
    }
}
