package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * The currency a take-away gadget sells in, such as "EUR".
 */
public class TakeAwayCurrency extends RealmObject {

    /**
     * Null on the fallback instance that GadgetSettings.getCurrency builds when none was sent.
     */
    @SerializedName("code")
    private String code;

    public TakeAwayCurrency() {
    }

    public String getCode() {
        return code;
    }
}
