package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A long in a Realm list: JSON {"value": 12}.
 */
public class RealmLong extends RealmObject {

    /**
     * Reads 0 when the object lacks "value".
     */
    @SerializedName("value")
    private long value;

    public RealmLong() {
    }

    public long getValue() {
        return value;
    }
}
