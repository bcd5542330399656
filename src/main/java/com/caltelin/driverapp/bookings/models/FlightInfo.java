/*
 * Flight number and origin for a booking; Serializable so it can travel inside RideFlowDetails.
 */
package com.caltelin.driverapp.bookings.models;

import java.io.Serializable;

public class FlightInfo implements Serializable {

    private String flightNumber;
    private String origin;

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getOrigin() {
        return origin;
    }
}
