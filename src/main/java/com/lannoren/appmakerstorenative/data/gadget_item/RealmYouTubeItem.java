/*
 * Maps one YouTube gadget entry between the server's JSON and Realm. Gson fills the fields that
 * carry serialized names, and the server id is the Realm primary key. The RealmItem hooks let the
 * caller attach the entry to its gadget and delete it.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An entry of a YouTube gadget: a video (urlType "video", movieKey) or a channel (urlType
 * "channel", channel name).
 */
public class RealmYouTubeItem extends RealmObject implements RealmItem {

    /**
     * The server id is also the Realm key, so storing an entry whose id is already stored matches
     * the existing row.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    /**
     * This field has no serialized name, so JSON never fills it. It stays 0 after parsing until
     * setGadgetId is called.
     */
    private long gadgetId;
    @SerializedName("url_type")
    private String urlType;
    @SerializedName("title")
    private String title;
    @SerializedName("movie_key")
    private String movieKey;
    @SerializedName("channel")
    private String channel;

    public RealmYouTubeItem() {
    }

    public long getId() {
        return id;
    }

    public long getGadgetId() {
        return gadgetId;
    }

    @Override
    public void setGadgetId(long gadgetId) {
        this.gadgetId = gadgetId;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getTitle() {
        return title;
    }

    public String getMovieKey() {
        return movieKey;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public void deleteCascade() {
        // The entry owns no other Realm objects, so a cascading delete only removes this object.
        // Realm requires the object to be managed for this call.
        deleteFromRealm();
    }
}
