package com.meltatia.legend.models;

/**
 * One photo of a flickr.photos.search answer, filled by Gson from Flickr's JSON (the field names
 * are Flickr's own), with the URLs of two of its sizes.
 *
 * Setting: the System property "legend.flickr.photoHost" is the base URL the photo URLs are built
 * under (scheme, host and port, no trailing slash, e.g. "http://127.0.0.1:8080"); unset, it is
 * Flickr's own "https://farm{farm}.staticflickr.com". The API endpoint is the System property
 * "legend.flickr.endpoint" (see FlickrClient).
 */
public class FlickrPhotoModel {

    public static final String PHOTO_HOST_PROPERTY = "legend.flickr.photoHost";

    /**
     * Gson fills these by field name, so they must match Flickr's JSON spelling.
     */
    public String id;
    public String secret;
    public String server;
    public int    farm;

    /**
     * Flickr's "q" size: a 150x150 square, for the thumbnails grid.
     */
    public String getPhotoUrlSmallSize() {
        return getPhotoUrl("_q");
    }

    /**
     * Flickr's default size (no suffix): 500 px on the longest side.
     */
    public String getPhotoUrlDefaultSize() {
        return getPhotoUrl("");
    }

    /**
     * {host}/{server}/{id}_{secret}{sizeSuffix}.jpg, as Flickr builds its photo URLs.
     */
    private String getPhotoUrl(String sizeSuffix) {
        String host = System.getProperty(PHOTO_HOST_PROPERTY, "https://farm" + farm + ".staticflickr.com");
        // Example: server "s", id "1", secret "ab" and suffix "_q" give {host}/s/1_ab_q.jpg.
        return host + "/" + server + "/" + id + "_" + secret + sizeSuffix + ".jpg";
    }
}
