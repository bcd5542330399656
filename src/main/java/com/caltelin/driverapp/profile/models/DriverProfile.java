/*
 * Carries a driver's name and image URL, exposed through getters only, with no setters.
 */
package com.caltelin.driverapp.profile.models;

public class DriverProfile {

    private String name;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
