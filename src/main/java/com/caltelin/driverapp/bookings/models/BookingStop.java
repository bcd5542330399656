/*
 * One booking stop with a summary and coordinates. It is Serializable so stop lists can travel
 * inside RideFlowDetails.
 */
package com.caltelin.driverapp.bookings.models;

import java.io.Serializable;

public class BookingStop implements Serializable {

    private String stopSummary;
    private double latitude;
    private double longitude;

    public String getStopSummary() {
        return stopSummary;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
