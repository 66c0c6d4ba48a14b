/*
 * Realm model, read by Gson, of one extra order-form field: its id, its title and whether it must
 * be filled. There is no primary key, so Realm does not deduplicate it by id.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A free-text field a take-away gadget adds to its order form.
 */
public class CustomOrderField extends RealmObject {

    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    /**
     * Mapped explicitly to is_obligatory; a missing key reads as false.
     */
    @SerializedName("is_obligatory")
    private boolean isObligatory;

    public CustomOrderField() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isObligatory() {
        return isObligatory;
    }
}
