/*
 * Takes one unit of a product out of the cart by product id, sending along a session token that
 * AndroidIdDeviceParameter derives from the Context at construction. The service's answer comes
 * back as a TakeAwayAddToCartResponse, the same type the add-to-cart request returns.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

/**
 * Takes one of a product out of the cart.
 */
public class TakeAwayRemoveFromCartRequest extends BaseRetrofitRequest<TakeAwayAddToCartResponse> {

    private final long gadgetId;
    private final long productId;
    private final String sessionToken;

    public TakeAwayRemoveFromCartRequest(Context context, long gadgetId, long productId) {
        this.gadgetId = gadgetId;
        this.productId = productId;
        // Computed here so that the Context itself is not kept; with a null Context the token is
        // null and is passed on as such.
        sessionToken = context == null ? null : AndroidIdDeviceParameter.generateAndroidId(context);
    }

    @Override
    public TakeAwayAddToCartResponse loadDataFromNetwork() {
        return getService().takeAwayRemoveFromCartFast(gadgetId, productId, sessionToken);
    }
}
