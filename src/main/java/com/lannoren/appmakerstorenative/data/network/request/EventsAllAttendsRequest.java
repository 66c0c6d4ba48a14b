/*
 * Fetches every attendance entry of one event for a gadget on the spice thread, sending the
 * device's Android id with it. The reply is returned unchanged.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.app.Activity;

import com.lannoren.appmakerstorenative.data.entity.EventsAllAttendsResponse;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

/**
 * Every guest entry of one event, this device's marked, and the number of participants.
 */
public class EventsAllAttendsRequest extends BaseRetrofitRequest<EventsAllAttendsResponse> {

    private final long gadgetId;
    private final long eventId;
    private final String uuid;

    public EventsAllAttendsRequest(Activity context, long gadgetId, long eventId) {
        this.gadgetId = gadgetId;
        this.eventId = eventId;
        // The id is worked out once, on the caller's thread, when the request is built. A null
        // context gives a null uuid instead of failing.
        uuid = context == null ? null : AndroidIdDeviceParameter.generateAndroidId(context);
    }

    @Override
    public EventsAllAttendsResponse loadDataFromNetwork() {
        return getService().eventsAllAttends(gadgetId, eventId, uuid);
    }
}
