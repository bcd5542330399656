/*
 * Declares the one profile operation a presenter offers, keyed by the driver's access token.
 */
package com.caltelin.driverapp.profile.contract;

public interface ProfileAPIContract {

    void getDriverProfile(String token);
}
