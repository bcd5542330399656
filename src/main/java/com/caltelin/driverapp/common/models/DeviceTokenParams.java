/*
 * Mutable bean handed to updateDeviceToken; every field stays null until its setter runs, and
 * nothing here checks that all four are set.
 */
package com.caltelin.driverapp.common.models;

/**
 * Values sent when registering the FCM device token.
 */
public class DeviceTokenParams {

    /**
     * The token this device registers; removeDeviceToken takes the same kind of string on its own.
     */
    private String fcmToken;
    private String deviceType;
    private String deviceModel;
    private String deviceName;

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
