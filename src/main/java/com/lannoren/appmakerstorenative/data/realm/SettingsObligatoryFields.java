package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Take-away order steps the customer must complete: values such as "delivery_type", "discount"
 * and "text".
 */
public class SettingsObligatoryFields extends RealmObject {

    /**
     * Each step is a RealmString wrapper. The list is null when the key is absent, with no
     * empty-list fallback.
     */
    @SerializedName("order")
    private RealmList<RealmString> order;

    public SettingsObligatoryFields() {
    }

    public RealmList<RealmString> getOrder() {
        return order;
    }
}
