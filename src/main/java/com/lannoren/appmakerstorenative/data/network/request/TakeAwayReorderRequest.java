package com.lannoren.appmakerstorenative.data.network.request;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Puts the products of an earlier order into the cart again; answers the cart.
 */
public class TakeAwayReorderRequest extends BaseRetrofitRequest<TakeAwayOrder> {

    private final long gadgetId;
    private final long orderId;

    public TakeAwayReorderRequest(long gadgetId, long orderId) {
        this.gadgetId = gadgetId;
        this.orderId = orderId;
    }

    @Override
    public TakeAwayOrder loadDataFromNetwork() {
        // An empty JSON object is sent as the body. The order id in the path is all the server is
        // given.
        return getService().takeAwayReorder(gadgetId, orderId, new JsonObject());
    }
}
