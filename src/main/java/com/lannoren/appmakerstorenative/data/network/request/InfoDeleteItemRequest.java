package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Deletes an information item on the server (a team member's delete from the map).
 */
public class InfoDeleteItemRequest extends BaseRetrofitRequest<RealmInformationItem> {

    private final long gadgetId;
    private final long itemId;

    public InfoDeleteItemRequest(long gadgetId, long itemId) {
        this.gadgetId = gadgetId;
        this.itemId = itemId;
    }

    @Override
    public RealmInformationItem loadDataFromNetwork() {
        // Only the server's item is deleted here; a copy of it in Realm is left untouched.
        return getService().deleteInformationItem(gadgetId, itemId);
    }
}
