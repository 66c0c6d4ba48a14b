package com.lannoren.appmakerstorenative.data.entity;

/**
 * Response of events/refuse.json; the app does not read it.
 */
public class EventsRefuseAttendResponse {
}
