/*
 * Gson fills both fields from a page response by their JSON names, and the getters only expose
 * them. A response without the items key leaves the list null, and one without the page count
 * leaves it 0.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of take-away items (take_away/datas.json) and the number of pages.
 */
public class TakeAwayGadgetItemWrapper {

    @SerializedName("total_pages_count")
    private int totalPagesCount;
    @SerializedName("items")
    private List<RealmTakeAwayItem> items;

    public int getTotalPagesCount() {
        return totalPagesCount;
    }

    public List<RealmTakeAwayItem> getItems() {
        return items;
    }
}
