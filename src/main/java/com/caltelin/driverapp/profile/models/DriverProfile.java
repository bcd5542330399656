package com.caltelin.driverapp.profile.models;

public class DriverProfile {

    private String name;
    private String imageUrl;
    private String email;
    private String phone;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
