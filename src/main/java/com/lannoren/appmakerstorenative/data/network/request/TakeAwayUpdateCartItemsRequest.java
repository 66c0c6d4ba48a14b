/*
 * Sends a prepared TakeAwayUpdateCartEntity for one gadget through takeAwayUpdateCartItems. Unlike
 * the show and remove cart requests it adds no session token, so only what the entity carries is
 * sent.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.entity.TakeAwayUpdateCartEntity;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Sends the cart's order details (delivery, options, discount, note, fields and quantities).
 */
public class TakeAwayUpdateCartItemsRequest extends BaseRetrofitRequest<Void> {

    private final long gadgetId;
    private final TakeAwayUpdateCartEntity entity;

    public TakeAwayUpdateCartItemsRequest(long gadgetId, TakeAwayUpdateCartEntity entity) {
        this.gadgetId = gadgetId;
        this.entity = entity;
    }

    @Override
    public Void loadDataFromNetwork() {
        // Returns Void, so success shows only as the absence of an exception.
        return getService().takeAwayUpdateCartItems(gadgetId, entity);
    }
}
