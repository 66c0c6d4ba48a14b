/*
 * Stores the source of a Flickr gadget in Realm, and dataType tells whether photosetId or url
 * names the photos to load. The item links no other objects, so deleteCascade removes only itself,
 * and the gadget id comes through setGadgetId.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A Flickr gadget's source: a photoset (dataType "photoset", photosetId) or a user's public feed
 * (url http://api.flickr.com/services/feeds/photos_public.gne?id=...).
 */
public class RealmFlickrItem extends RealmObject implements RealmItem {

    @PrimaryKey
    @SerializedName("id")
    private long id;
    /**
     * Has no serialized name; setGadgetId fills it to tie the item to its gadget.
     */
    private long gadgetId;
    @SerializedName("data_type")
    private String dataType;
    @SerializedName("photoset_id")
    private String photosetId;
    @SerializedName("url")
    private String url;

    public RealmFlickrItem() {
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

    public String getDataType() {
        return dataType;
    }

    public String getPhotosetId() {
        return photosetId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void deleteCascade() {
        // Nothing else to remove, because every field is a plain value.
        deleteFromRealm();
    }
}
