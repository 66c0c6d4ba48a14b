/*
 * Maps the response that lists an event's guest entries under the attends key, together with a
 * participants count.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Every guest entry of an event and the number of participants.
 */
public class EventsAllAttendsResponse {

    /**
     * Null when the response has no attends key.
     */
    @SerializedName("attends")
    private EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList eventsCheckGuestStatusResponseList;
    /**
     * Stays 0 when the key is missing.
     */
    @SerializedName("participants")
    private int participants;

    public EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList getEventsCheckGuestStatusResponseList() {
        return eventsCheckGuestStatusResponseList;
    }

    public int getParticipants() {
        return participants;
    }
}
