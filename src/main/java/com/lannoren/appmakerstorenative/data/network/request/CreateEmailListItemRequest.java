/*
 * Sends a gadget id and an email address to the server on the spice thread and returns the parsed
 * reply. No local state changes, and a failure reaches the listener as the request's exception.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Subscribes an email address to an email gadget's list.
 */
public class CreateEmailListItemRequest extends BaseRetrofitRequest<CreateEmailListItemRequest> {

    private final long gadgetId;
    private final String email;

    public CreateEmailListItemRequest(long gadgetId, String email) {
        this.gadgetId = gadgetId;
        this.email = email;
    }

    @Override
    public CreateEmailListItemRequest loadDataFromNetwork() {
        return getService().createEmailListItem(gadgetId, email);
    }
}
