/*
 * Current shift of the driver state, keeping its start as the raw server string.
 */
package com.caltelin.driverapp.common.models;

public class CurrentShift {

    private String shiftStart;

    public String getShiftStart() {
        return shiftStart;
    }
}
