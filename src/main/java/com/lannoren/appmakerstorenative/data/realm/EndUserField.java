package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A profile field the app asks for (key such as "email", "phone" or "name") and whether it is
 * required.
 */
public class EndUserField extends RealmObject {

    /**
     * No primary key, so entries with the same key can be stored side by side.
     */
    @SerializedName("key")
    private String key;
    @SerializedName("is_obligatory")
    private boolean isObligatory;

    public EndUserField() {
    }

    public String getKey() {
        return key;
    }

    public boolean isObligatory() {
        return isObligatory;
    }
}
