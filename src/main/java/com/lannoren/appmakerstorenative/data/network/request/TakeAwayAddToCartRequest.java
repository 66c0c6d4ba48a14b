package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartEntity;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

/**
 * Adds a quantity of a product (or of one of its sizes, with chosen sub-products and a price of
 * the user's own) to the cart.
 */
public class TakeAwayAddToCartRequest extends BaseRetrofitRequest<TakeAwayAddToCartResponse> {

    private final long gadgetId;
    private final TakeAwayAddToCartEntity entity;

    public TakeAwayAddToCartRequest(Context context, long gadgetId, TakeAwayAddToCartEntity entity) {
        this.gadgetId = gadgetId;
        this.entity = entity;
        // Writes the device id into the caller's entity, so the passed object changes as a side
        // effect. Without a Context the token is set to null, overwriting any earlier value.
        entity.apiSessionToken = context == null ? null : AndroidIdDeviceParameter.generateAndroidId(context);
    }

    @Override
    public TakeAwayAddToCartResponse loadDataFromNetwork() {
        return getService().takeAwayAddToCart(gadgetId, entity);
    }
}
