package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * An extra that can be added to a take-away product, with its price.
 */
public class TakeAwaySubproductChild extends RealmObject {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    /**
     * Zero when the key is absent. Prices here are floats, like the rest of the take-away model.
     */
    @SerializedName("price")
    private float price;

    public TakeAwaySubproductChild() {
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
