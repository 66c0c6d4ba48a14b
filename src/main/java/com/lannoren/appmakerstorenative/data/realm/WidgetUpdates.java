package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * When a gadget last changed, as listed in the app status: its id and updatedAt (epoch seconds).
 */
public class WidgetUpdates extends RealmObject {

    @SerializedName("id")
    private long id;
    /**
     * Epoch seconds, unlike the epoch milliseconds of YouTubeChannelVideo.uploaded and
     * RealmUser.birth.
     */
    @SerializedName("updated_at")
    private long updatedAt;

    public WidgetUpdates() {
    }

    public long getId() {
        return id;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
