/*
 * Asks the service for the take-away product next to itemId in one gadget's shop, turning the
 * forward flag into the direction string the call takes.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * The product after (or before) one product in the shop's order.
 */
public class TakeAwayNextItemRequest extends BaseRetrofitRequest<RealmTakeAwayItem> {

    private final long gadgetId;
    private final long itemId;
    private final boolean forward;

    public TakeAwayNextItemRequest(long gadgetId, long itemId, boolean forward) {
        this.gadgetId = gadgetId;
        this.itemId = itemId;
        this.forward = forward;
    }

    @Override
    public RealmTakeAwayItem loadDataFromNetwork() {
        // true sends "next" and false sends "prev"; for example, forward=false with itemId 42 asks
        // for the product before 42.
        return getService().getTakeAwayNextItem(gadgetId, itemId, forward ? "next" : "prev");
    }
}
