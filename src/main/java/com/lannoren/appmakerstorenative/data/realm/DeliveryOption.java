package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A delivery type a take-away gadget offers ("delivery" or "pick_up") and its price.
 */
public class DeliveryOption extends RealmObject {

    @SerializedName("name")
    private String name;
    /**
     * A float, so prices carry binary rounding; e.g. 2.1 is stored as about 2.0999999.
     */
    @SerializedName("price")
    private float price;

    public DeliveryOption() {
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }
}
