package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One promotion of a promo gadget: its title and what it offers.
 */
public class RealmPromo extends RealmObject {

    /**
     * Primary key: a second promo with the same id overwrites the stored one on update, or throws
     * on a plain insert.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;

    public RealmPromo() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
