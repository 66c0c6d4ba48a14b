package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.gadgets.flickr.FlickrResponsePhotoset;
import com.lannoren.appmakerstorenative.gadgets.flickr.FlickrResponseRss;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Flickr's public feed of a user's photos (RSS) and the REST call listing a photoset's photos
 * (JSON). The setting {@code flickr.api.url} (a system property) points both at another server.
 */
public interface FlickerApi {

    @GET("/services/feeds/photos_public.gne")
    void getFlickerItemsByRSS(@Query("id") String id, @Query("lang") String lang, @Query("format") String format,
                              Callback<FlickrResponseRss> callback);

    /**
     * format and nojsoncallback are fixed in the path so the reply is plain JSON, not a JSONP
     * callback.
     */
    @GET("/services/rest/?method=flickr.photosets.getPhotos&format=json&nojsoncallback=1")
    void getFlickerItemsByPhotoset(@Query("api_key") String apiKey, @Query("photoset_id") String photosetId,
                                   Callback<FlickrResponsePhotoset> callback);

    /** The endpoint to use in place of Flickr's own. */
    static String endpoint(String flickrUrl) {
        // When the property is unset, flickrUrl is returned unchanged. Example: endpoint(url)
        // gives url back unless flickr.api.url is set.
        return System.getProperty("flickr.api.url", flickrUrl);
    }
}
