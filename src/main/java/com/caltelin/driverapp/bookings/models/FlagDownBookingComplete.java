package com.caltelin.driverapp.bookings.models;

import java.io.Serializable;

/**
 * Fare of a completed flag-down booking; passed on as "flag_down_complete".
 */
public class FlagDownBookingComplete implements Serializable {

    private String id;
    private Double actualCost;

    public String getId() {
        return id;
    }

    public Double getActualCost() {
        return actualCost;
    }
}
