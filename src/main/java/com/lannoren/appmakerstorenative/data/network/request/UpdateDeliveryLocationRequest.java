/*
 * Updates a stored delivery location by id, reusing CreateDeliveryLocationRequest.body to turn the
 * DeliveryLocation into the request body, so create and update send the same shape.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Replaces the fields of the signed-in user's delivery location id.
 */
public class UpdateDeliveryLocationRequest extends BaseRetrofitRequest<DeliveryLocation> {

    private final DeliveryLocation location;
    private final long id;

    public UpdateDeliveryLocationRequest(DeliveryLocation location, long id) {
        this.location = location;
        this.id = id;
    }

    @Override
    public DeliveryLocation loadDataFromNetwork() throws Exception {
        // The body is built at call time, so edits made to location before then are included; the
        // id sent is the constructor's id argument.
        return getService().updateDeliveryLocation(id, CreateDeliveryLocationRequest.body(location));
    }
}
