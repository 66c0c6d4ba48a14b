package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.realm.RealmIssuance;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stamp gadget's card: the stamps issued on it.
 */
public class RealmStampItem extends RealmObject implements RealmItem {

    @PrimaryKey
    @SerializedName("id")
    private long id;
    /**
     * Not in the JSON; set by the app through setGadgetId when it stores the gadget's items.
     */
    private long gadgetId;
    @SerializedName("issuances")
    private RealmList<RealmIssuance> issuances;

    public RealmStampItem() {
    }

    public long getId() {
        return id;
    }

    public long getGadgetId() {
        return gadgetId;
    }

    @Override
    public void setGadgetId(long gadgetId) {
        this.gadgetId = gadgetId;
    }

    /**
     * Never null: an empty list when the server sent none.
     */
    public RealmList<RealmIssuance> getIssuances() {
        // The fallback list is unmanaged and new on each call: adding to it neither stores
        // anything nor changes the item.
        return issuances != null ? issuances : new RealmList<RealmIssuance>();
    }

    /**
     * The issuances go, their stamp histories stay: other cards' issuances may share them.
     */
    @Override
    public void deleteCascade() {
        RealmItem.delete(issuances);
        deleteFromRealm();
    }
}
