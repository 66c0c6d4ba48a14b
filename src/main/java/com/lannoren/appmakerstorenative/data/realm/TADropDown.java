/*
 * Holds one order drop-down of a take-away gadget and its choices, as Gson parses them and Realm
 * stores them inside GadgetSettings.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A drop-down of extra order options in a take-away gadget, possibly only for deliveries.
 */
public class TADropDown extends RealmObject {

    /**
     * A plain field, not a primary key, so Realm does not keep it unique.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("is_delivery_related")
    private boolean isDeliveryRelated;
    @SerializedName("is_obligatory")
    private boolean isObligatory;
    @SerializedName("options")
    private RealmList<TADropDownOption> options;

    public TADropDown() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDeliveryRelated() {
        return isDeliveryRelated;
    }

    public boolean isObligatory() {
        return isObligatory;
    }

    /**
     * Returned as stored: null when the JSON had no options.
     */
    public RealmList<TADropDownOption> getOptions() {
        return options;
    }
}
