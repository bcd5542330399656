/*
 * Booking in progress within the driver state: its id and status, read-only after deserialization.
 */
package com.caltelin.driverapp.common.models;

public class CurrentBooking {

    private String id;
    private String bookingStatus;

    public String getId() {
        return id;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }
}
