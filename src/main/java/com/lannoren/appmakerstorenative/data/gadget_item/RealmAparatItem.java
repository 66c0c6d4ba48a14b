/*
 * Stores one Aparat channel video in Realm, and parses the channel response through a wrapper that
 * holds the list of videos before they are stored. The item links no other objects, so
 * deleteCascade removes only itself.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * A video of an Aparat channel.
 */
public class RealmAparatItem extends RealmObject implements RealmItem {

    @PrimaryKey
    @SerializedName("id")
    private long id;
    private long gadgetId;
    @SerializedName("title")
    private String title;

    public RealmAparatItem() {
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

    @Override
    public void deleteCascade() {
        deleteFromRealm();
    }

    /**
     * The aparat/channel/{id}.json response: {"items": [...]}.
     */
    public static class RealmAparatItemsWrapper {

        /**
         * Null when the response has no items key. The wrapper is not a Realm object, so the
         * videos it holds are plain parsed objects.
         */
        @SerializedName("items")
        private List<RealmAparatItem> items;

        public List<RealmAparatItem> getItems() {
            return items;
        }
    }
}
