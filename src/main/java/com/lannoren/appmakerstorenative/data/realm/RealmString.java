package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A string in a Realm list: JSON {"value": "text"}.
 */
public class RealmString extends RealmObject {

    /**
     * Null when the object lacks "value"; check before using it.
     */
    @SerializedName("value")
    private String value;

    public RealmString() {
    }

    public String getValue() {
        return value;
    }
}
