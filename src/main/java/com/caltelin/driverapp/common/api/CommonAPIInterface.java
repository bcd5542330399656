/*
 * Retrofit declarations for the backend's driver-state and device-token endpoints and for two
 * Google Maps web service lookups. Backend calls carry the credential in an Authorization header;
 * Google calls carry it as the key query parameter and take their remaining parameters from a map.
 */
package com.caltelin.driverapp.common.api;

import com.caltelin.driverapp.common.models.AddDeviceTokenResponse;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface CommonAPIInterface {

    @GET("mobile/state")
    Call<MobileState> getInitialState(@Header("Authorization") String token);

    @POST("devices")
    Call<AddDeviceTokenResponse> updateFCMToken(@Header("Authorization") String token, @Body Map<String, Object> body);

    @HTTP(method = "DELETE", path = "devices", hasBody = true)
    Call<ResponseBody> removeFCMToken(@Header("Authorization") String token, @Body Map<String, Object> body);

    // The two calls below go to the Google base URL (getGoogleInstance)
    @GET("maps/api/place/autocomplete/json")
    Call<GoogleAddressPredictions> getGoogleAddressPredictions(@QueryMap Map<String, String> params, @Query("key") String key);

    @GET("maps/api/geocode/json")
    Call<GooglePlacesGeocoding> getLatLongFromPlaceId(@QueryMap Map<String, String> params, @Query("key") String key);
}
