package com.caltelin.driverapp.common.models;

/**
 * Driver state from mobile/state (and from a status change).
 */
public class MobileState {

    private String driverStatus;
    private CurrentShift currentShift;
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

    public void setCurrentShift(CurrentShift currentShift) {
        this.currentShift = currentShift;
    }

    public boolean getTenantFlagDownConfig() {
        return tenantFlagDownConfig;
    }

    public void setTenantFlagDownConfig(boolean tenantFlagDownConfig) {
        this.tenantFlagDownConfig = tenantFlagDownConfig;
    }

    public CurrentBooking getCurrentBooking() {
        return currentBooking;
    }

    public void setCurrentBooking(CurrentBooking currentBooking) {
        this.currentBooking = currentBooking;
    }
}
