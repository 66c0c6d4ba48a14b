/*
 * Holds one named price of a take-away product, as Gson parses it and Realm stores it.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A size of a take-away product with its own price.
 */
public class TakeAwayPrice extends RealmObject {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    /**
     * Float as sent; this class applies no currency or rounding.
     */
    @SerializedName("price")
    private float price;

    public TakeAwayPrice() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }
}
