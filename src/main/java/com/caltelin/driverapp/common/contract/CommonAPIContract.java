/*
 * Operations for the driver state, FCM device-token registration and removal, and the two Google
 * place lookups, each taking its credential as the last argument.
 */
package com.caltelin.driverapp.common.contract;

import com.caltelin.driverapp.common.models.DeviceTokenParams;

import java.util.Map;

public interface CommonAPIContract {

    void getInitialState(String authToken);

    void updateDeviceToken(DeviceTokenParams updateDeviceReq, String authToken);

    void removeDeviceToken(String deviceToken, String authToken);

    void getGoogleAddressPredictions(Map<String, String> params, String apiKey);

    void getLatLongFromPlaceId(String placeId, String apiKey);
}
