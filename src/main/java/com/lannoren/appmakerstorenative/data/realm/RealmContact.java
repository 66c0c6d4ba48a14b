package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * One contact of an item: its type ("phone", "email" or "link"), label and value.
 */
public class RealmContact extends RealmObject {

    @SerializedName("id")
    private long id;
    /**
     * Compared as plain text against "phone", "email" or "link".
     */
    @SerializedName("item_type")
    private String itemType;
    @SerializedName("label")
    private String label;
    @SerializedName("value")
    private String value;

    public RealmContact() {
    }

    public long getId() {
        return id;
    }

    public String getItemType() {
        return itemType;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
