package com.lannoren.appmakerstorenative.gadgets.booking;

/**
 * Response of booking/day.json: the bookings of one day.
 */
public class BookingDayJson {
}
