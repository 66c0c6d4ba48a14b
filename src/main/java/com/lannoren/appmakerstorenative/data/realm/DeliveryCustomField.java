package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A custom field of a delivery address: configured in the gadget settings and filled in on each
 * delivery location.
 */
public class DeliveryCustomField extends RealmObject {

    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("is_obligatory")
    private boolean isObligatory;
    @SerializedName("value")
    private String value;

    public DeliveryCustomField() {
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

    public String getValue() {
        return value;
    }

    /**
     * The only setter: id, title and isObligatory come from the settings, while value is filled in
     * per location. On a managed object, call it inside a write transaction.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
