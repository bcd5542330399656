/*
 * Device registration reply; its id has no setter and is filled by deserialization.
 */
package com.caltelin.driverapp.common.models;

public class AddDeviceTokenResponse {

    private String id;

    public String getId() {
        return id;
    }
}
