package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A banner of the main screen: an image and the link it opens.
 */
public class Banner extends RealmObject {

    /**
     * Stored as a linked Realm object, so it is saved and read together with the banner.
     */
    @SerializedName("photo")
    private Photo photo;
    @SerializedName("link")
    private String link;

    public Banner() {
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getLink() {
        return link;
    }
}
