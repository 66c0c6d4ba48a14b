package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Kept by the app: the YouTube channel id and uploads playlist id found for a channel name.
 */
public class YouTubeChannel extends RealmObject {

    /**
     * Keyed by the channel name, so each name holds at most one channel id and one uploads
     * playlist id.
     */
    @PrimaryKey
    private String name;
    private String channelId;
    private String uploadId;

    public YouTubeChannel() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
