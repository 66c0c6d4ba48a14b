/*
 * Reads and writes cached YouTube data in a Realm instance that the caller supplies and closes.
 * The data covers channel ids and uploads playlist ids keyed by channel name, plus pages of
 * channel videos. Lookups go through one query on the channel name. Each save builds unmanaged
 * objects first and writes them with insertOrUpdate in one transaction.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import com.lannoren.appmakerstorenative.data.realm.YouTubeChannel;
import com.lannoren.appmakerstorenative.data.realm.YouTubeChannelVideo;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class YouTubeContentManager {

    private Realm mRealm;

    public YouTubeContentManager(Realm realm) {
        mRealm = realm;
    }

    /**
     * Returns null when no channel with this name is stored, or when one is stored without an
     * uploads id.
     */
    public String getUploadsPlaylistIdByChannelName(String channelName) {
        YouTubeChannel youTubeChannel = getYoutubeChannel(channelName);
        return youTubeChannel == null ? null : youTubeChannel.getUploadId();
    }

    public String getChannelIdByChannelName(String channelName) {
        YouTubeChannel youTubeChannel = getYoutubeChannel(channelName);
        return youTubeChannel == null ? null : youTubeChannel.getChannelId();
    }

    private YouTubeChannel getYoutubeChannel(String channelName) {
        // findFirst returns null when nothing matches, and both getters turn that into a null
        // result.
        return mRealm.where(YouTubeChannel.class).equalTo("name", channelName).findFirst();
    }

    public void saveChannelIdForChannelName(String channelName, String channelId) {
        // The object holds only the name and the channel id; insertOrUpdate writes it as given,
        // inside a transaction on the supplied Realm.
        final YouTubeChannel channel = new YouTubeChannel();
        channel.setName(channelName);
        channel.setChannelId(channelId);

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(channel);
            }
        });
    }

    public void saveUploadsPlaylistIdForChannelName(String channelName, String uploadsPlaylistId) {
        final YouTubeChannel channel = new YouTubeChannel();
        channel.setName(channelName);
        channel.setUploadId(uploadsPlaylistId);

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(channel);
            }
        });
    }

    /**
     * Save videos for selected channel to database
     *
     * @param channelName Channel Name
     * @param response    YouTube api response
     */
    public void savePlaylistVideosForChannelName(String channelName, PlaylistItemListResponse response) {
        // Each playlist item becomes one video row holding the channel name, snippet title, video
        // id and publish time in milliseconds, which the grid sorts on; an empty page writes
        // nothing.
        final List<YouTubeChannelVideo> videos = new ArrayList<>(response.getItems().size());
        for (PlaylistItem item : response.getItems()) {
            YouTubeChannelVideo vid = new YouTubeChannelVideo();
            vid.setChannelName(channelName);
            vid.setVideoTitle(item.getSnippet().getTitle());
            vid.setVideoKey(item.getContentDetails().getVideoId());
            vid.setUploaded(item.getSnippet().getPublishedAt().getValue());
            videos.add(vid);
        }

        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(videos);
            }
        });
    }

}
