/*
 * Requests a change of driver status, with one method for each target status.
 */
package com.caltelin.driverapp.driverstate.contract;

public interface DriverStateContract {

    void makeDriverStatusOnline(String token);

    void makeDriverStatusOffline(String token);

    void makeDriverStatusOnBreak(String token);
}
