/*
 * Stores one location id and passes it to the service's removeDeliveryLocation, returning the
 * DeliveryLocation the service answers with. Any exception from that call propagates, since
 * loadDataFromNetwork declares throws Exception.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Deletes the signed-in user's delivery location id.
 */
public class RemoveDeliveryLocationRequest extends BaseRetrofitRequest<DeliveryLocation> {

    private final long id;

    public RemoveDeliveryLocationRequest(long id) {
        this.id = id;
    }

    @Override
    public DeliveryLocation loadDataFromNetwork() throws Exception {
        return getService().removeDeliveryLocation(id);
    }
}
