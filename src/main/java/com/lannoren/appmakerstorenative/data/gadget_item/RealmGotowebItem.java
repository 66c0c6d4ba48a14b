/*
 * Stores one titled link of a gotoweb gadget in Realm, parsed from JSON by Gson. The gadget id is
 * set through setGadgetId, and deleteCascade removes only the item, since it links no other
 * objects.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A link of a gotoweb gadget.
 */
public class RealmGotowebItem extends RealmObject implements RealmItem {

    /**
     * Realm primary key, so there is one stored link per id.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    private long gadgetId;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;

    public RealmGotowebItem() {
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

    public String getUrl() {
        return url;
    }

    @Override
    public void deleteCascade() {
        deleteFromRealm();
    }
}
