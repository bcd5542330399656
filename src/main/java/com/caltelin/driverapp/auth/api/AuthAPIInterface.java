/*
 * Retrofit declaration of the login call: the map is sent as the JSON body of a POST to
 * auth/login.
 */
package com.caltelin.driverapp.auth.api;

import com.caltelin.driverapp.auth.models.LoginResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthAPIInterface {

    @POST("auth/login")
    Call<LoginResponse> login(@Body Map<String, Object> body);
}
