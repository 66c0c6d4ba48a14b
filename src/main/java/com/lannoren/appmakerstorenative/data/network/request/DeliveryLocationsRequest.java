/*
 * Fetches the delivery locations on the spice thread. The list goes straight to the listener and
 * is not stored locally.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * The signed-in user's delivery locations, as the server keeps them.
 */
public class DeliveryLocationsRequest extends BaseRetrofitRequest<DeliveryLocation.DeliveryLocationList> {

    @Override
    public DeliveryLocation.DeliveryLocationList loadDataFromNetwork() throws Exception {
        return getService().getDeliveryLocations();
    }
}
