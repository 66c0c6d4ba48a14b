package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A group of extras of a take-away product; when limited, only one of them can be chosen.
 */
public class TakeAwaySubproduct extends RealmObject {

    @SerializedName("name")
    private String name;
    @SerializedName("is_limited")
    private boolean isLimited;
    @SerializedName("children")
    private RealmList<TakeAwaySubproductChild> children;

    public TakeAwaySubproduct() {
    }

    public String getName() {
        return name;
    }

    public boolean isLimited() {
        return isLimited;
    }

    /**
     * Never null: an empty list when the server sent none.
     */
    public RealmList<TakeAwaySubproductChild> getChildren() {
        // The fallback list is new and detached, so children added to it are not kept on this
        // object.
        return children != null ? children : new RealmList<TakeAwaySubproductChild>();
    }
}
