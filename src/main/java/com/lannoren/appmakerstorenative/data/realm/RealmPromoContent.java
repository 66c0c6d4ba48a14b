/*
 * Holds the promos of one promo gadget, stored by Realm with the gadget's id as the key.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A promo gadget's content (promo/datas.json), stored per gadget.
 */
public class RealmPromoContent extends RealmObject {

    /**
     * Primary key: one row per gadget, so storing content again for the same gadget with
     * insert-or-update replaces the previous row.
     */
    @PrimaryKey
    @SerializedName("gadget_id")
    private long gadgetId;
    @SerializedName("promos")
    private RealmList<RealmPromo> promos;

    public RealmPromoContent() {
    }

    public long getGadgetId() {
        return gadgetId;
    }

    public RealmList<RealmPromo> getPromos() {
        return promos;
    }
}
