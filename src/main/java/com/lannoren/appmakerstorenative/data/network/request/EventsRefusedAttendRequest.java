/*
 * Withdraws one attendance entry of a gadget by the entry's id and sends the device's Android id
 * with it. The server's answer is passed back unchanged.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.app.Activity;

import com.lannoren.appmakerstorenative.data.entity.EventsRefuseAttendResponse;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

/**
 * Withdraws one of this device's guest entries (attendId = the entry's id).
 */
public class EventsRefusedAttendRequest extends BaseRetrofitRequest<EventsRefuseAttendResponse> {

    private final long gadgetId;
    private final long attendId;
    private final String uuid;

    public EventsRefusedAttendRequest(Activity context, long gadgetId, long attendId) {
        this.gadgetId = gadgetId;
        this.attendId = attendId;
        // The id is worked out in the constructor on the caller's thread. A null context gives a
        // null uuid.
        uuid = context == null ? null : AndroidIdDeviceParameter.generateAndroidId(context);
    }

    @Override
    public EventsRefuseAttendResponse loadDataFromNetwork() {
        return getService().eventsRefusedAttend(gadgetId, attendId, uuid);
    }
}
