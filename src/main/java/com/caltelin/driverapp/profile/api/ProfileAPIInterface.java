/*
 * Retrofit endpoint that fetches the driver's profile, sending token unchanged as the
 * Authorization header.
 */
package com.caltelin.driverapp.profile.api;

import com.caltelin.driverapp.profile.models.DriverProfile;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface ProfileAPIInterface {

    @GET("driver/profile")
    Call<DriverProfile> getDriverProfile(@Header("Authorization") String token);
}
