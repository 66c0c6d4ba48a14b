package com.lannoren.appmakerstorenative.data.network.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Saves a new delivery location of the signed-in user; the server's copy carries its id.
 */
public class CreateDeliveryLocationRequest extends BaseRetrofitRequest<DeliveryLocation> {

    private final DeliveryLocation location;

    public CreateDeliveryLocationRequest(DeliveryLocation location) {
        this.location = location;
    }

    @Override
    public DeliveryLocation loadDataFromNetwork() throws Exception {
        return getService().createDeliveryLocation(body(location));
    }

    /** The location's JSON form, as the server reads it. */
    static JsonObject body(DeliveryLocation location) {
        // Gson's field names for the location; fields that are null are left out, as Gson does by
        // default.
        return new Gson().toJsonTree(location).getAsJsonObject();
    }
}
