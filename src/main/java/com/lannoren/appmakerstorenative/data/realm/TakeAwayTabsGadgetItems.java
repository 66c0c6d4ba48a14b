package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem;

import java.util.List;

/**
 * The take_away/tabs.json response: the items shown as the shop's tabs.
 */
public class TakeAwayTabsGadgetItems {

    /**
     * A plain List, not a RealmList: this class is not a RealmObject, so it cannot be stored in
     * Realm itself.
     */
    @SerializedName("items")
    private List<RealmTakeAwayItem> items;

    public List<RealmTakeAwayItem> getItems() {
        return items;
    }
}
