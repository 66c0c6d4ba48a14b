/*
 * Fetches the take-away cart of one gadget as a TakeAwayOrder, passing a session token that
 * AndroidIdDeviceParameter derives from the Context given to the constructor.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

/**
 * The cart of this user (or, for a guest, of this device) in a take-away gadget.
 */
public class TakeAwayShowCartRequest extends BaseRetrofitRequest<TakeAwayOrder> {

    private final long gadgetId;
    private final String sessionToken;

    public TakeAwayShowCartRequest(Context context, long gadgetId) {
        this.gadgetId = gadgetId;
        // Null when there is no Context, and the call then goes out with a null token; the Context
        // itself is not kept.
        sessionToken = context == null ? null : AndroidIdDeviceParameter.generateAndroidId(context);
    }

    @Override
    public TakeAwayOrder loadDataFromNetwork() {
        return getService().takeAwayShowCartItems(gadgetId, sessionToken);
    }
}
