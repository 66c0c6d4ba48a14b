/*
 * A Realm record of one video from a channel's uploads, keyed by its video key and holding the
 * channel name, title and upload time. Values go in through setters, and only the key and the
 * title are read back through getters.
 */
package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Kept by the app: a video of a YouTube channel's uploads; uploaded is in epoch milliseconds.
 */
public class YouTubeChannelVideo extends RealmObject {

    /**
     * As the primary key, no two stored videos can share a videoKey, and a plain Realm insert of a
     * second object with the same key fails.
     */
    @PrimaryKey
    private String videoKey;
    private String channelName;
    private String videoTitle;
    private long uploaded;

    public YouTubeChannelVideo() {
    }

    public String getVideoKey() {
        return videoKey;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
    }
}
