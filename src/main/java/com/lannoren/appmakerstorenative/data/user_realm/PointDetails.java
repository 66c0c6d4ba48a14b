package com.lannoren.appmakerstorenative.data.user_realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * The user's points at one take-away gadget (gadgetId 0: the pool shared by all of them).
 */
public class PointDetails extends RealmObject {

    /**
     * 0 is the shared pool, not a gadget. Any other value is the id of one take-away gadget.
     */
    @SerializedName("gadget_id")
    private long gadgetId;
    @SerializedName("available")
    private int available;
    @SerializedName("total")
    private int total;
    @SerializedName("spent")
    private int spent;

    public PointDetails() {
    }

    public long getGadgetId() {
        return gadgetId;
    }

    public int getAvailable() {
        return available;
    }

    public int getTotal() {
        return total;
    }

    public int getSpent() {
        return spent;
    }
}
