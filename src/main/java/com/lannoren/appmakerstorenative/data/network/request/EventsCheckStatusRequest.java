/*
 * Looks up this device's attendance entries for one event of a gadget. The device id is worked out
 * when the request is built, and the call itself runs on the spice thread.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.app.Activity;

import com.lannoren.appmakerstorenative.data.entity.EventsCheckGuestStatusResponse;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

/**
 * This device's guest entries for one event.
 */
public class EventsCheckStatusRequest extends BaseRetrofitRequest<EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList> {

    private final long gadgetId;
    private final long eventId;
    private final String uuid;

    public EventsCheckStatusRequest(Activity context, long gadgetId, long eventId) {
        this.gadgetId = gadgetId;
        this.eventId = eventId;
        // With no Activity, the uuid is null and the call is made without a device id. The
        // constructor does not fail.
        uuid = context == null ? null : AndroidIdDeviceParameter.generateAndroidId(context);
    }

    @Override
    public EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList loadDataFromNetwork() {
        return getService().eventsCheckGuestStatus(gadgetId, eventId, uuid);
    }
}
