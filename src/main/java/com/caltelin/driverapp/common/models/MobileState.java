/*
 * Holds the driver status, current shift, flag-down setting and current booking; only status and
 * booking have setters, so those two can be changed on a held copy.
 */
package com.caltelin.driverapp.common.models;

/**
 * Driver state from mobile/state (and from a status change).
 */
public class MobileState {

    /**
     * Values compared elsewhere include "Available", "OnBreak" and "Offline".
     */
    private String driverStatus;
    private CurrentShift currentShift;
    /**
     * A primitive, so it reads false when the reply omits it.
     */
    private boolean tenantFlagDownConfig;
    private CurrentBooking currentBooking;

    public String getDriverStatus() {
        return driverStatus;
    }

    public void setDriverStatus(String driverStatus) {
        this.driverStatus = driverStatus;
    }

    public CurrentShift getCurrentShift() {
        return currentShift;
    }

    public boolean getTenantFlagDownConfig() {
        return tenantFlagDownConfig;
    }

    public CurrentBooking getCurrentBooking() {
        return currentBooking;
    }

    public void setCurrentBooking(CurrentBooking currentBooking) {
        this.currentBooking = currentBooking;
    }
}
