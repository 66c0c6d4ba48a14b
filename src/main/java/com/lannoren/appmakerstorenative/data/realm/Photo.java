/*
 * Holds the URLs of one image in three server sizes, as Gson parses them and Realm stores them.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * An image in its server sizes: original, large and tablet URLs.
 */
public class Photo extends RealmObject {

    @SerializedName("original")
    private String original;
    @SerializedName("large")
    private String large;
    @SerializedName("tablet")
    private String tablet;

    public Photo() {
    }

    /**
     * Each getter returns null when its size was absent; none of them falls back to another size.
     */
    public String getOriginal() {
        return original;
    }

    public String getLarge() {
        return large;
    }

    public String getTablet() {
        return tablet;
    }
}
