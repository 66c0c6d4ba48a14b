/*
 * Stores an about-us gadget's content in Realm, parsed from JSON by Gson, with its map locations
 * held as a linked list. The gadget id is set separately through setGadgetId, and deleteCascade
 * removes the locations together with the item.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.realm.AboutUsLocation;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An about-us gadget's content: a description and the places shown on its map.
 */
public class RealmAboutUsItem extends RealmObject implements RealmItem {

    @PrimaryKey
    @SerializedName("id")
    private long id;
    private long gadgetId;
    @SerializedName("description")
    private String description;
    @SerializedName("locations")
    private RealmList<AboutUsLocation> locations;

    public RealmAboutUsItem() {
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

    public String getDescription() {
        return description;
    }

    public RealmList<AboutUsLocation> getLocations() {
        return locations;
    }

    @Override
    public void deleteCascade() {
        // The locations are deleted first, because once this object is deleted its fields can no
        // longer be read.
        RealmItem.delete(locations);
        deleteFromRealm();
    }
}
