/*
 * Retrofit endpoint that PUTs a new driver status and returns the resulting MobileState; the
 * caller supplies the entire Authorization value.
 */
package com.caltelin.driverapp.driverstate.api;

import com.caltelin.driverapp.common.models.MobileState;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;

public interface DriverStateAPIInterface {

    @PUT("driver/status")
    Call<MobileState> updateDriverStatus(@Header("Authorization") String token, @Body Map<String, Object> body);
}
