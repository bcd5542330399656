package com.caltelin.driverapp.bookings.models;

import java.io.Serializable;

/**
 * Fare of a completed flag-down booking; passed on as "flag_down_complete".
 */
public class FlagDownBookingComplete implements Serializable {

    private String id;
    private Double actualCost;
    private Integer durationMinutes;
    private Double distance;

    public String getId() {
        return id;
    }

    public Double getActualCost() {
        return actualCost;
    }

    public Integer getDurationMinutes() {
        return durationMinutes;
    }

    public Double getDistance() {
        return distance;
    }
}
