/*
 * Turns each booking action into one asynchronous Retrofit call and routes its outcome to exactly
 * one ViewInteract callback. Each call prefixes the token with "Bearer ", and the context, the
 * callback target and the API proxy are fixed in the constructor and shared by all calls. Success
 * means HTTP 200 exactly, often together with a non-null JSON body holding a named key. Any other
 * code, other 2xx codes included, is turned into text by FunctionUtils.getErrorMessage, and a
 * transport failure gives the common error string. Calls are independent, so several may be in
 * flight at once and their callbacks can arrive in any order.
 */
package com.caltelin.driverapp.bookings.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.bookings.api.BookingsAPIInterface;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.google.gson.JsonObject;
import com.net.android.driver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the booking calls (details, expenses, start check, status, acknowledgement, signature,
 * rating and flag-down bookings) and reports results through viewInteract.
 */
public class BookingsAPIPresenter implements BookingsAPIContract {

    /**
     * Used only to resolve string resources and to let FunctionUtils build messages from failed
     * replies.
     */
    Context mContext;
    /**
     * Receives every result and is never null-checked, so the presenter must be built with a live
     * callback target.
     */
    ViewInteract viewInteract;
    BookingsAPIInterface apiInterface;

    public BookingsAPIPresenter(Context context, ViewInteract viewInteract) {
        mContext = context;
        this.viewInteract = viewInteract;
        // The proxy comes from the application-wide Retrofit instance, so the base URL and
        // converters are whatever ApplicationClass configured.
        apiInterface = ApplicationClass.getInstance().getRetrofitInstance(BookingsAPIInterface.class);
    }

    @Override
    public void fetchBookingDetails(String token, String id) {
        // On 200 the parsed BookingDetails goes to the view unchanged; no key is checked because
        // the reply maps onto a model rather than a raw JsonObject.
        apiInterface.getBookingDetails("Bearer " + token, id).enqueue(new Callback<BookingDetails>() {
            @Override
            public void onResponse(Call<BookingDetails> call, Response<BookingDetails> response) {
                if (response.code() == 200) {
                    viewInteract.onSuccessBookingDetails(response.body());
                } else {
                    viewInteract.onFailureAPICall(FunctionUtils.getInstance().getErrorMessage(mContext, response));
                }
            }

            @Override
            public void onFailure(Call<BookingDetails> call, Throwable t) {
                // Reached when no HTTP reply arrived at all, so the view gets the generic error
                // string rather than a server message.
                viewInteract.onFailureAPICall(mContext.getString(R.string.common_error_message));
            }
        });
    }

    @Override
    public void getBookingExpenses(String token, String id) {
        // Follows the same pattern as the details call, delivering the list of expenses for the
        // given booking id.
        apiInterface.getBookingExpenses("Bearer " + token, id).enqueue(new Callback<ArrayList<BookingExpenses>>() {
            @Override
            public void onResponse(Call<ArrayList<BookingExpenses>> call, Response<ArrayList<BookingExpenses>> response) {
                if (response.code() == 200) {
                    viewInteract.onSuccessBookingExpenses(response.body());
                } else {
                    viewInteract.onFailureAPICall(FunctionUtils.getInstance().getErrorMessage(mContext, response));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<BookingExpenses>> call, Throwable t) {
                viewInteract.onFailureAPICall(mContext.getString(R.string.common_error_message));
            }
        });
    }

    @Override
    public void getExpenseTypes(String token) {
        // Expense types do not depend on a booking, so only the token is sent.
        apiInterface.getExpenseTypes("Bearer " + token).enqueue(new Callback<ArrayList<ExpenseTypes>>() {
            @Override
            public void onResponse(Call<ArrayList<ExpenseTypes>> call, Response<ArrayList<ExpenseTypes>> response) {
                if (response.code() == 200) {
                    viewInteract.onSuccessExpenseTypes(response.body());
                } else {
                    viewInteract.onFailureAPICall(FunctionUtils.getInstance().getErrorMessage(mContext, response));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ExpenseTypes>> call, Throwable t) {
                viewInteract.onFailureAPICall(mContext.getString(R.string.common_error_message));
            }
        });
    }

    @Override
    public void addExpense(String token, String bookingId, String expenseTypeId, Double amount) {
        // The map becomes the request body, so its key names must match what the server expects;
        // amount is a boxed Double and may be null.
        Map<String, Object> param = new HashMap<>();
        param.put("ExpenseTypeId", expenseTypeId);
        param.put("Amount", amount);
        apiInterface.addExpense("Bearer " + token, bookingId, param).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // A 200 whose body lacks "message" is also treated as a failure, so the view never
                // receives a null message; for example, {"message":"Added"} gives
                // onAddExpense("Added").
                if (response.code() == 200 && body != null && body.has("message")) {
                    viewInteract.onAddExpense(body.get("message").getAsString());
                } else {
                    viewInteract.onFailureAPICall(FunctionUtils.getInstance().getErrorMessage(mContext, response));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                viewInteract.onFailureAPICall(mContext.getString(R.string.common_error_message));
            }
        });
    }

    @Override
    public void checkDriverStart(String token, String id, String lat, String lng) {
        // Coordinates travel as strings, exactly as the caller formatted them.
        apiInterface.checkDriverStart("Bearer " + token, id, lat, lng).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // Another status code, a missing "canStart" key and no connection all go to
                // onCanDriverStartError without a message, so the view cannot tell these cases
                // apart.
                if (response.code() == 200 && body != null && body.has("canStart")) {
                    viewInteract.onCanDriverStart(body.get("canStart").getAsBoolean());
                } else {
                    viewInteract.onCanDriverStartError();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                viewInteract.onCanDriverStartError();
            }
        });
    }

    /**
     * Success reports the status that was asked for, which callers compare with what they sent.
     */
    @Override
    public void updateBookingStatus(String token, String id, final String status) {
        // status is final because the anonymous callback captures it to echo back on success.
        Map<String, Object> param = new HashMap<>();
        param.put("Status", status);
        apiInterface.updateBookingStatus("Bearer " + token, id, param).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply body is ignored here; only the status code decides.
                if (response.code() == 200) {
                    viewInteract.onBookingStatusSuccess(status);
                } else {
                    viewInteract.onBookingStatusFailure(FunctionUtils.getInstance().getErrorMessage(mContext, response));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                viewInteract.onBookingStatusFailure(mContext.getString(R.string.common_error_message));
            }
        });
    }

    /**
     * Both outcomes go to onDriverAcknowledge, with the server's message or the error message.
     */
    @Override
    public void acknowledgeBooking(String token, String id) {
        apiInterface.acknowledgeBooking("Bearer " + token, id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // A real message and an error text reach the view by the same path, so the view
                // can only tell them apart by their content.
                if (response.code() == 200 && body != null && body.has("message")) {
                    viewInteract.onDriverAcknowledge(body.get("message").getAsString());
                } else {
                    viewInteract.onDriverAcknowledge(FunctionUtils.getInstance().getErrorMessage(mContext, response));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                viewInteract.onDriverAcknowledge(mContext.getString(R.string.common_error_message));
            }
        });
    }

    /**
     * Uploads the PNG signature. Success passes the stored image URL; failure a message starting
     * with "Error", which the callers test for.
     */
    @Override
    public void updatePassengerSignature(String token, String id, byte[] image) {
        // The bytes go out as a multipart part named "file" with file name "signature.png" and
        // type image/png, so the caller must pass PNG-encoded data; the type is declared, not
        // checked.
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "signature.png",
                RequestBody.create(MediaType.parse("image/png"), image));
        apiInterface.uploadSignature("Bearer " + token, id, file).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                if (response.code() == 200 && body != null && body.has("url")) {
                    viewInteract.onSignatureUpload(body.get("url").getAsString());
                } else {
                    // The prefix turns an error such as "Not found" into "Error: Not found", while
                    // success passes only the bare value of "url".
                    viewInteract.onSignatureUpload("Error: " + FunctionUtils.getInstance().getErrorMessage(mContext, response));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                viewInteract.onSignatureUpload("Error: " + mContext.getString(R.string.common_error_message));
            }
        });
    }

    @Override
    public void ratePassenger(String token, String id, int rating) {
        Map<String, Object> param = new HashMap<>();
        // Comment is always sent as an empty string, so only the rating carries data.
        param.put("Rating", rating);
        param.put("Comment", "");
        apiInterface.ratePassenger("Bearer " + token, id, param).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The body is never read; any non-200 code reports false.
                viewInteract.onRatingPassenger(response.code() == 200);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                viewInteract.onRatingPassenger(false);
            }
        });
    }

    /**
     * An empty destination makes the booking "as directed".
     */
    @Override
    public void createFlagDownBooking(String token, double lat, double lng, String destination) {
        // Null, empty and whitespace-only destinations all count as as-directed. For "   ", trim
        // gives "", so Destination is sent as "" with AsDirected true, while " Airport " is sent
        // untrimmed with AsDirected false.
        boolean asDirected = destination == null || destination.trim().equals("");
        Map<String, Object> param = new HashMap<>();
        param.put("PickupLatitude", lat);
        param.put("PickupLongitude", lng);
        param.put("Destination", asDirected ? "" : destination);
        param.put("AsDirected", asDirected);
        apiInterface.createFlagDownBooking("Bearer " + token, param).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // The new booking's id is what onFlagDownBookingCreated receives, despite its
                // parameter name.
                if (response.code() == 200 && body != null && body.has("id")) {
                    viewInteract.onFlagDownBookingCreated(body.get("id").getAsString());
                } else {
                    viewInteract.onFlagDownBookingFailure(FunctionUtils.getInstance().getErrorMessage(mContext, response));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                viewInteract.onFlagDownBookingFailure(mContext.getString(R.string.common_error_message));
            }
        });
    }

    @Override
    public void completeFlagDownBooking(String token, String id, double lat, double lng) {
        Map<String, Object> param = new HashMap<>();
        // Drop-off coordinates are sent as numbers, unlike the string coordinates of
        // checkDriverStart.
        param.put("DropLatitude", lat);
        param.put("DropLongitude", lng);
        apiInterface.completeFlagDownBooking("Bearer " + token, id, param).enqueue(new Callback<FlagDownBookingComplete>() {
            @Override
            public void onResponse(Call<FlagDownBookingComplete> call, Response<FlagDownBookingComplete> response) {
                // The body is required, so onFlagDownBookingCompleted never receives null;
                // failures share onFlagDownBookingFailure with booking creation.
                if (response.code() == 200 && response.body() != null) {
                    viewInteract.onFlagDownBookingCompleted(response.body());
                } else {
                    viewInteract.onFlagDownBookingFailure(FunctionUtils.getInstance().getErrorMessage(mContext, response));
                }
            }

            @Override
            public void onFailure(Call<FlagDownBookingComplete> call, Throwable t) {
                viewInteract.onFlagDownBookingFailure(mContext.getString(R.string.common_error_message));
            }
        });
    }

    /**
     * callbacks that deliver the booking api results
     * to the caller
     */
    public interface ViewInteract {

        void onSuccessBookingsList(List<BookingsResponse> bookings);

        void onFailureAPICall(String msg);

        void onSuccessBookingExpenses(ArrayList<BookingExpenses> mBookingExpenses);

        void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes);

        void onSuccessBookingDetails(BookingDetails bookingDetails);

        /**
         * Receives the server's "message" text from addExpense.
         */
        void onAddExpense(String msg);

        /**
         * Receives the status that was requested, not a server message.
         */
        void onBookingStatusSuccess(String msg);

        void onBookingStatusFailure(String msg);

        /**
         * Receives either the uploaded image URL or a string beginning with "Error: ".
         */
        void onSignatureUpload(String msg);

        void onRatingPassenger(boolean success);

        void onDriverAcknowledge(String msg);

        /**
         * Receives the server's "canStart" flag; every error case goes to onCanDriverStartError
         * instead.
         */
        void onCanDriverStart(boolean canStart);

        void onCanDriverStartError();

        void onBookingOfferActionFailure(String msg, String bookingOfferId);

        void onBookingOfferActionSuccess(String action);

        void onFlagDownBookingFailure(String msg);

        /**
         * Receives the id of the created flag-down booking.
         */
        void onFlagDownBookingCreated(String msg);

        void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete);

        void onFlagDownBookingUpdate(String msg);
    }
}
