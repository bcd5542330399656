/*
 * Declares the Retrofit endpoints for booking details, expenses, start checks, status changes,
 * acknowledgement, signature upload, rating and flag-down rides. Every method sends the access
 * token as the Authorization header, and all but the expense-types and flag-down-creation calls
 * take a booking id substituted into the path. Each returns a Call that does nothing until it is
 * executed or enqueued, so the caller decides the threading. Replies are parsed into typed models
 * or left as raw JsonObject.
 */
package com.caltelin.driverapp.bookings.api;

import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BookingsAPIInterface {

    @GET("bookings/{id}")
    Call<BookingDetails> getBookingDetails(@Header("Authorization") String token, @Path("id") String id);

    @GET("bookings/{id}/expenses")
    Call<ArrayList<BookingExpenses>> getBookingExpenses(@Header("Authorization") String token, @Path("id") String id);

    @GET("expenses/types")
    Call<ArrayList<ExpenseTypes>> getExpenseTypes(@Header("Authorization") String token);

    @POST("bookings/{id}/expenses")
    Call<JsonObject> addExpense(@Header("Authorization") String token, @Path("id") String id, @Body Map<String, Object> body);

    /**
     * Latitude and longitude travel as query-string text, so the caller chooses their formatting
     * before the call.
     */
    @GET("bookings/{id}/can-start")
    Call<JsonObject> checkDriverStart(@Header("Authorization") String token, @Path("id") String id,
                                      @Query("lat") String lat, @Query("lng") String lng);

    @PUT("bookings/{id}/status")
    Call<JsonObject> updateBookingStatus(@Header("Authorization") String token, @Path("id") String id, @Body Map<String, Object> body);

    @POST("bookings/{id}/acknowledge")
    Call<JsonObject> acknowledgeBooking(@Header("Authorization") String token, @Path("id") String id);

    @Multipart
    @POST("bookings/{id}/signature")
    Call<JsonObject> uploadSignature(@Header("Authorization") String token, @Path("id") String id, @Part MultipartBody.Part file);

    @POST("bookings/{id}/rating")
    Call<JsonObject> ratePassenger(@Header("Authorization") String token, @Path("id") String id, @Body Map<String, Object> body);

    @POST("bookings/flag-down")
    Call<JsonObject> createFlagDownBooking(@Header("Authorization") String token, @Body Map<String, Object> body);

    /**
     * Unlike the other POSTs, this reply is parsed into FlagDownBookingComplete rather than a raw
     * JsonObject.
     */
    @POST("bookings/{id}/flag-down/complete")
    Call<FlagDownBookingComplete> completeFlagDownBooking(@Header("Authorization") String token, @Path("id") String id, @Body Map<String, Object> body);
}
