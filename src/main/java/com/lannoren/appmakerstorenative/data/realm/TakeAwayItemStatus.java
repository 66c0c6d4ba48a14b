package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * The status label of a take-away product, such as "New".
 */
public class TakeAwayItemStatus extends RealmObject {

    /**
     * Display text as sent by the server; null when absent.
     */
    @SerializedName("name")
    private String name;

    public TakeAwayItemStatus() {
    }

    public String getName() {
        return name;
    }
}
