/*
 * Realm-stored record, filled by Gson, holding a place's title, coordinates and website; with no
 * setters, its fields are set only by deserialisation or by Realm.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A place of an about-us gadget shown on its map, with its website.
 */
public class AboutUsLocation extends RealmObject {

    @SerializedName("title")
    private String title;
    /**
     * In degrees, as a double; a missing JSON value leaves 0.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("website")
    private String website;

    /**
     * Realm needs a public no-argument constructor for model classes, and Gson can use it when
     * building instances.
     */
    public AboutUsLocation() {
    }

    public String getTitle() {
        return title;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getWebsite() {
        return website;
    }
}
