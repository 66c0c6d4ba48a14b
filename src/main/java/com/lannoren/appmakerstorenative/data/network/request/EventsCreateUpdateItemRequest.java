/*
 * Sends the same JSON body to one of two calls chosen by eventId. An id of 0 creates a new event
 * in the gadget, and any other id updates that event. The server's event is returned and is not
 * stored locally.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Creates an event of an events gadget (eventId 0) or updates the event eventId.
 */
public class EventsCreateUpdateItemRequest extends BaseRetrofitRequest<RealmEventsItem> {

    private final long gadgetId;
    private final JsonObject body;
    private final long eventId;

    public EventsCreateUpdateItemRequest(long gadgetId, JsonObject body, long eventId) {
        this.gadgetId = gadgetId;
        this.body = body;
        this.eventId = eventId;
    }

    @Override
    public RealmEventsItem loadDataFromNetwork() {
        // For example, eventId 0 calls createEventsItem(gadgetId, body), and eventId 17 calls
        // updateEventsItem(gadgetId, 17, body).
        return eventId == 0 ? getService().createEventsItem(gadgetId, body)
                : getService().updateEventsItem(gadgetId, eventId, body);
    }
}
