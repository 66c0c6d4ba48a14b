/*
 * Builds the attendee form once in the constructor as a map of strings: event id, email, message,
 * and the device uuid when one is known. It then posts the form for the gadget on the spice
 * thread.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.app.Activity;

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks to attend an event as this device, with an email address and an optional message.
 */
public class EventsCreateAttendeeRequest extends BaseRetrofitRequest<Void> {

    private final long gadgetId;
    private final Map<String, String> fields = new HashMap<>();

    public EventsCreateAttendeeRequest(Activity context, long gadgetId, long eventId, String email, String message) {
        this.gadgetId = gadgetId;
        // The map holds strings, so the id is sent as text; for example, 42 becomes "42".
        fields.put("id", String.valueOf(eventId));
        fields.put("email", email);
        fields.put("message", message);
        String uuid = context == null ? null : AndroidIdDeviceParameter.generateAndroidId(context);
        // Without a context the uuid key is left out of the form entirely; it is not sent as null.
        if (uuid != null) {
            fields.put("uuid", uuid);
        }
    }

    @Override
    public Void loadDataFromNetwork() {
        return getService().eventsCreateAttendee(gadgetId, fields);
    }
}
