/*
 * Wraps the YouTube Data API client and the API key. The helper looks up a channel by name and
 * finds its uploads playlist, and getYouTube and getApiKey let callers list that playlist's items.
 * newHelper builds the client and reads the key from a string resource. The lookup methods run
 * blocking requests and throw a RuntimeException when nothing is found.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.ListUtils;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import java.io.IOException;
import java.util.List;

public class YouTubeHelper {
    /**
     * Sets the page size for playlist requests; the channel videos fragment also treats a page
     * with fewer items as the last one.
     */
    public static final long MAX_VIDEOS_PER_REQUEST = 50;

    public static YouTubeHelper newHelper(Context context) {
        return new YouTubeHelper(newYoutube(), context.getString(R.string.google_maps_key));
    }

    private final YouTube youTube;
    private final String apiKey;

    private YouTubeHelper(YouTube youTube, String apiKey) {
        this.youTube = youTube;
        this.apiKey = apiKey;
    }

    private static YouTube newYoutube() {
        // No request initializer is set; the key goes on each request through setKey instead.
        YouTube.Builder builder = new YouTube.Builder(new NetHttpTransport(), new AndroidJsonFactory(), null);
        // The setting youtube.api.url (a system property) points the client at another server.
        String rootUrl = System.getProperty("youtube.api.url");
        if (rootUrl != null) {
            builder.setRootUrl(rootUrl);
        }
        return builder.build();
    }

    YouTube getYouTube() {
        return youTube;
    }

    String getApiKey() {
        return apiKey;
    }

    /**
     * Gets channel id by channel name
     *
     * @param channelName Name of channel for extracting channel_id
     * @return channel id of the first search result
     */
    public String getChannelIdByName(String channelName) throws IOException {
        // Searches by free text for a single result; if none comes back, tries again using the
        // same string as a channel id filter. Errors in that retry are only printed, so the method
        // falls through to the not-found exception.
        SearchListResponse channelListResponse = youTube.search().list("id,snippet").setQ(channelName).setMaxResults(1L).setKey(apiKey).execute();
        List<SearchResult> items = channelListResponse.getItems();
        if (ListUtils.isEmpty(items)) {
            try {
                channelListResponse = youTube.search().list("id,snippet").setChannelId(channelName).setMaxResults(1L).setKey(apiKey).execute();
                items = channelListResponse.getItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ListUtils.isEmpty(items)) {
            throw new RuntimeException("Couldn't found channelId for channelName=" + channelName);
        } else {
            // The id is read from the first result's snippet.
            return items.get(0).getSnippet().getChannelId();
        }
    }

    public String getUploadsPlaylistId(String channelId) throws IOException {
        ChannelListResponse channelListResponse = youTube.channels().list("contentDetails").setId(channelId).setMaxResults(1L).setKey(apiKey).execute();
        List<Channel> channels = channelListResponse.getItems();
        // A null or empty list (no such channel) is rejected with a clear error.
        if (ListUtils.isEmpty(channels)) {
            throw new RuntimeException("Couldn't found uploadsPlaylistId for channelId=" + channelId);
        } else {
            // The uploads playlist id sits under contentDetails.relatedPlaylists of the single
            // requested channel, which is why only that part is asked for.
            return channels.get(0).getContentDetails().getRelatedPlaylists().getUploads();
        }
    }
}
