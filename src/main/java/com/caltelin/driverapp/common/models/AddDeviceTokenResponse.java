package com.caltelin.driverapp.common.models;

public class AddDeviceTokenResponse {

    private String id;
    private String deviceToken;

    public String getId() {
        return id;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
