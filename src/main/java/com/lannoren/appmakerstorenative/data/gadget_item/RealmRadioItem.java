/*
 * Stores one radio station in Realm, parsed from JSON by Gson, with a title, a list title and two
 * stream addresses. The gadget id arrives through setGadgetId, and deleteCascade removes only the
 * station, since it links no other objects.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A station of a radio gadget: its stream url, and an Ogg stream preferred when present.
 */
public class RealmRadioItem extends RealmObject implements RealmItem {

    /**
     * Realm primary key, so there is one stored station per id.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    private long gadgetId;
    @SerializedName("title")
    private String title;
    @SerializedName("list_title")
    private String listTitle;
    @SerializedName("url")
    private String url;
    /**
     * Null when the JSON omits it, which is the case the plain url covers.
     */
    @SerializedName("url_ogg")
    private String urlOgg;

    public RealmRadioItem() {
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

    public String getTitle() {
        return title;
    }

    public String getListTitle() {
        return listTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlOgg() {
        return urlOgg;
    }

    @Override
    public void deleteCascade() {
        deleteFromRealm();
    }
}
