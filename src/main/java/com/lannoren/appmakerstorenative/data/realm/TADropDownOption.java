package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * One choice of a take-away order drop-down and the price it adds.
 */
public class TADropDownOption extends RealmObject {

    @SerializedName("id")
    private long id;
    @SerializedName("option")
    private String option;
    /**
     * Zero when the key is absent, so an option without a price adds nothing.
     */
    @SerializedName("price")
    private float price;

    public TADropDownOption() {
    }

    public long getId() {
        return id;
    }

    public String getOption() {
        return option;
    }

    public float getPrice() {
        return price;
    }
}
