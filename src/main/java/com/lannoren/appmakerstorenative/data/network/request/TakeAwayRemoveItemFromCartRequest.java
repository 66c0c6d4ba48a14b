/*
 * Removes a whole cart line rather than one unit. The OrderItem decides whether the service is
 * told to delete a product or a size, and its itemId names which one. A device-derived session
 * token goes along, worked out in the constructor.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.OrderItem;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

/**
 * Removes a line of the cart: a product, or a size of one.
 */
public class TakeAwayRemoveItemFromCartRequest extends BaseRetrofitRequest<ErrorResponse> {

    private final long gadgetId;
    /**
     * Read only when the request runs, so its size and itemId at that moment decide what gets
     * removed.
     */
    private final OrderItem item;
    private final String sessionToken;

    public TakeAwayRemoveItemFromCartRequest(Context context, long gadgetId, OrderItem item) {
        this.gadgetId = gadgetId;
        this.item = item;
        sessionToken = context == null ? null : AndroidIdDeviceParameter.generateAndroidId(context);
    }

    @Override
    public ErrorResponse loadDataFromNetwork() {
        // A null size sends "products", and any size object sends "sizes"; the same item.itemId
        // goes out either way, under the kind that was chosen.
        return getService().takeAwayRemoveItemFromCart(gadgetId, item.size == null ? "products" : "sizes",
                item.itemId, sessionToken);
    }
}
