/*
 * Runs the driver app's network calls for the initial driver state, device token updates and
 * Google place lookups, each queued with Retrofit, and reports results through the viewInteract
 * listener. The constructors take the API clients and shared preferences from the ApplicationClass
 * singleton and parse the stored login response once to learn the token's expiry. Before a backend
 * call, some methods check that expiry; if it has passed they ask AuthPresenter for a new token
 * and continue in its onFinishNewToken callback. The listener field is shared by all callbacks, so
 * it must be set, by constructor or setter, before a call that reports a result completes.
 */
package com.caltelin.driverapp.common.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.common.api.CommonAPIInterface;
import com.caltelin.driverapp.common.contract.CommonAPIContract;
import com.caltelin.driverapp.common.models.AddDeviceTokenResponse;
import com.caltelin.driverapp.common.models.DeviceTokenParams;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.locationparsing.GoogleErrorResponse;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.google.gson.Gson;
import com.net.android.driver.R;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter holding the clients, preferences and parsed login data for the calls below.
 */
public class CommonPresenter implements CommonAPIContract {

    Context mContext;
    SharedPreferencesRepository mPreferencesRepository;
    AuthPresenter authPresenter;
    viewInteract viewInteract;
    ApplicationClass applicationClass;
    CommonAPIInterface apiInterface;
    /**
     * Client for the Google endpoints; only the two-argument constructor sets it, and only the two
     * Google lookups use it.
     */
    CommonAPIInterface googleApiInterface;
    Gson gson;
    /**
     * Snapshot of the stored login response, parsed once in the constructor; every expiry check in
     * this class reads this copy.
     */
    LoginResponse loginResponseData;

    public CommonPresenter(Context context, viewInteract viewInteract) {
        applicationClass = ApplicationClass.getInstance();
        mContext = context;
        this.viewInteract = viewInteract;
        apiInterface = applicationClass.getRetrofitInstance(CommonAPIInterface.class);
        googleApiInterface = applicationClass.getGoogleInstance(CommonAPIInterface.class);
        mPreferencesRepository = applicationClass.getSharedPrefsInstance(context);
        gson = new Gson();
        // If nothing is stored under login_response, Gson returns null here, and the later
        // getExpires calls then throw into their methods' catch blocks without any listener
        // callback.
        String loginResponse = mPreferencesRepository.getStringValue("login_response");
        loginResponseData = gson.fromJson(loginResponse, LoginResponse.class);
        authPresenter = new AuthPresenter(mContext);
    }

    /**
     * Unlike the other constructor, this one sets neither the listener nor the Google client;
     * setOnGetInitialStateListener supplies the listener.
     */
    public CommonPresenter(Context context) {
        applicationClass = ApplicationClass.getInstance();
        mContext = context;
        apiInterface = applicationClass.getRetrofitInstance(CommonAPIInterface.class);
        mPreferencesRepository = applicationClass.getSharedPrefsInstance(context);
        gson = new Gson();
        String loginResponse = mPreferencesRepository.getStringValue("login_response");
        loginResponseData = gson.fromJson(loginResponse, LoginResponse.class);
        authPresenter = new AuthPresenter(mContext);
    }

    /**
     * this function is used to fetch the initial driver state,
     * renewing the token first if it has expired
     *
     * @param authToken
     */
    @Override
    public void getInitialState(final String authToken) {
        try {
            // With an unexpired token the state is fetched directly; otherwise renewal comes
            // first.
            if (FunctionUtils.getInstance().isValidToken(loginResponseData.getExpires())) {
                callInitialStateAPI(authToken);
            } else {
                // The new token comes back through onFinishNewToken of the listener registered on
                // the next line; only that callback matters in this flow, so the others are left
                // empty.
                authPresenter.loginUserForTokenExpiry();
                authPresenter.setOnGetNewTokenListener(new AuthPresenter.ViewInteract() {
                    @Override
                    public void onFinishNewToken(String newToken) {
                        // An empty token means renewal failed; it is reported as
                        // onFailureInitialState rather than sending a request with no token.
                        if (!newToken.equals("")) {
                            callInitialStateAPI(newToken);
                        } else {
                            viewInteract.onFailureInitialState();
                        }
                    }

                    @Override
                    public void onSuccessLogin(Response<LoginResponse> response) {

                    }

                    @Override
                    public void onFailureLogin(String errorMessage, String validationErrorMessage) {
                    }

                    @Override
                    public void onSuccessForgotPwd(String msg) {

                    }

                    @Override
                    public void onFailureForgotPwd(String msg) {

                    }
                });
            }
        } catch (Exception ex) {
            // Exceptions thrown while preparing the call are only printed; the listener hears
            // nothing.
            ex.printStackTrace();
        }
    }

    /**
     * this function is used to fetch the initial driver state
     * without checking the token expiry
     *
     * @param authToken
     */
    public void getInitialStateInBackground(final String authToken) {
        // Skips the expiry check, so the caller must pass a token it knows is current.
        callInitialStateAPI(authToken);
    }

    @Override
    public void updateDeviceToken(final DeviceTokenParams updateDeviceReq, final String authToken) {
        try {
            // The token is sent as a Bearer authorization value, with the body built by
            // buildDeviceTokenReqParams.
            Call<AddDeviceTokenResponse> call = apiInterface.updateFCMToken(
                    "Bearer " + authToken,
                    buildDeviceTokenReqParams(updateDeviceReq));
            call.enqueue(new Callback<AddDeviceTokenResponse>() {
                @Override
                public void onResponse(Call<AddDeviceTokenResponse> call, Response<AddDeviceTokenResponse> response) {
                    // Only status 200 marks the token as registered; other codes and network
                    // failures leave the flag unchanged and report nothing.
                    if (response.code() == 200) {
                        ApplicationClass.getInstance().setIsFCMTokenUpdated(true);
                    }
                }

                @Override
                public void onFailure(Call<AddDeviceTokenResponse> call, Throwable t) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void removeDeviceToken(final String deviceToken, final String authToken) {
        try {
            // Built once and declared final so that both the direct call and the renewal callback
            // send the same body.
            final Map<String, Object> param = new HashMap<>();
            param.put("DeviceToken", deviceToken);

            if (FunctionUtils.getInstance().isValidToken(loginResponseData.getExpires())) {
                Call<ResponseBody> call = apiInterface.removeFCMToken(
                        "Bearer " + authToken, param);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            // A successful removal clears the same flag that updateDeviceToken
                            // sets.
                            ApplicationClass.getInstance().setIsFCMTokenUpdated(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            } else {
                authPresenter.loginUserForTokenExpiry();
                authPresenter.setOnGetNewTokenListener(new AuthPresenter.ViewInteract() {
                    @Override
                    public void onFinishNewToken(String newToken) {

                        // With an empty renewed token no removal request is sent and nothing is
                        // reported.
                        if (!newToken.equals("")) {
                            Call<ResponseBody> call = apiInterface.removeFCMToken(
                                    "Bearer " + newToken, param);
                            call.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    if (response.code() == 200) {
                                        ApplicationClass.getInstance().setIsFCMTokenUpdated(false);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccessLogin(Response<LoginResponse> response) {

                    }

                    @Override
                    public void onFailureLogin(String errorMessage, String validationErrorMessage) {
                    }

                    @Override
                    public void onSuccessForgotPwd(String msg) {

                    }

                    @Override
                    public void onFailureForgotPwd(String msg) {

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void getGoogleAddressPredictions(Map<String, String> params, String apiKey) {
        try {
            // The query map and key are passed through unchanged; the Google client, not
            // apiInterface, sends this request.
            Call<GoogleAddressPredictions> call = googleApiInterface.getGoogleAddressPredictions(params, apiKey);
            call.enqueue(new Callback<GoogleAddressPredictions>() {
                @Override
                public void onResponse(Call<GoogleAddressPredictions> call, Response<GoogleAddressPredictions> response) {

                    // Only status 200 counts as success; the body is forwarded as is.
                    if (response.code() == 200) {
                        viewInteract.onSuccessGooglePredictions(response.body());
                    } else {
                        try {
                            // Other codes have their error body parsed as GoogleErrorResponse and
                            // its error_message forwarded, which may be null if the field is
                            // absent.
                            GoogleErrorResponse errorResponse = new Gson().fromJson(response.errorBody().string(),
                                    GoogleErrorResponse.class);

                            viewInteract.onGooglePredictionsFailure(errorResponse.error_message);

                        } catch (Exception ex) {
                            // If the error body cannot be read or parsed, the listener gets
                            // common_error_message.
                            ex.printStackTrace();
                            viewInteract.onGooglePredictionsFailure(mContext.getString(R.string.common_error_message));
                        }
                    }
                }

                @Override
                public void onFailure(Call<GoogleAddressPredictions> call, Throwable t) {
                    // Connection failures forward the exception message directly; other failures
                    // fall back to common_error_message when the message is null.
                    if (t instanceof UnknownHostException || t instanceof ConnectException) {
                        viewInteract.onGooglePredictionsFailure(t.getMessage());
                    } else {
                        if (t != null && t.getMessage() != null)
                            viewInteract.onGooglePredictionsFailure(t.getMessage());
                        else
                            viewInteract.onGooglePredictionsFailure(mContext.getString(R.string.common_error_message));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void getLatLongFromPlaceId(String placeId, final String apiKey) {

        try {
            Map<String, String> params = new HashMap<>();
            // The place id is the only query parameter added; the key travels separately.
            params.put("place_id", placeId);
            Call<GooglePlacesGeocoding> call = googleApiInterface.getLatLongFromPlaceId(params, apiKey);
            call.enqueue(new Callback<GooglePlacesGeocoding>() {


                @Override
                public void onResponse(Call<GooglePlacesGeocoding> call, Response<GooglePlacesGeocoding> response) {

                    // A non-2xx reply, or a 2xx reply whose status is not "OK", is reported as
                    // google_location_error.
                    if (response.isSuccessful()) {
                        if (response.body().status.equals("OK")) {
                            viewInteract.onSuccessGoogleGeoCoding(response.body());
                        } else {
                            viewInteract.onGooglePredictionsFailure(mContext.getString(R.string.google_location_error));
                        }
                    } else {
                        viewInteract.onGooglePredictionsFailure(mContext.getString(R.string.google_location_error));
                    }

                }

                @Override
                public void onFailure(Call<GooglePlacesGeocoding> call, Throwable t) {
                    // Geocoding failures reuse onGooglePredictionsFailure, so the listener cannot
                    // tell them from prediction failures by callback alone.
                    viewInteract.onGooglePredictionsFailure(mContext.getString(R.string.google_location_error));

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * callbacks that deliver the api results
     * to the caller
     */
    public interface viewInteract {

        void onSuccessInitialState(Response<MobileState> response);

        void onFailureInitialState();

        void onSuccessGooglePredictions(GoogleAddressPredictions response);

        void onGooglePredictionsFailure(String errorMessage);

        void onSuccessGoogleGeoCoding(GooglePlacesGeocoding response);
    }

    /**
     * this function is used to set the
     * listener that receives the results
     *
     * @param viewInteract
     */
    public void setOnGetInitialStateListener(viewInteract viewInteract) {
        // Replaces the listener for all later callbacks, including those of requests already in
        // flight.
        this.viewInteract = viewInteract;
    }

    /**
     * this function is used to build the
     * parameter map for the update device request
     *
     * @param updateDeviceReq
     * @return Map<String, Object>
     */
    private Map<String, Object> buildDeviceTokenReqParams(final DeviceTokenParams updateDeviceReq) {
        // Exactly four keys are sent; HashMap accepts null, so a missing value from the params
        // object goes out as null.
        Map<String, Object> param = new HashMap<>();
        param.put("DeviceToken", updateDeviceReq.getFcmToken());
        param.put("DeviceType", updateDeviceReq.getDeviceType());
        param.put("DeviceModel", updateDeviceReq.getDeviceModel());
        param.put("DeviceName", updateDeviceReq.getDeviceName());

        return param;
    }

    /**
     * this function fetches the initial mobile state
     * and stores the driver status
     *
     * @param authToken
     */
    void callInitialStateAPI(final String authToken) {
        // Shared by getInitialState, both before and after token renewal, and by
        // getInitialStateInBackground.
        try {
            Call<MobileState> call = apiInterface.getInitialState(
                    "Bearer " + authToken);
            call.enqueue(new Callback<MobileState>() {
                @Override
                public void onResponse(Call<MobileState> call, Response<MobileState> response) {
                    // On 200 the state is stored in the application singleton and driver_status is
                    // saved before the listener is told, so the listener sees the new state when
                    // notified.
                    if (response.code() == 200) {
                        MobileState mobileState = response.body();
                        ApplicationClass.getInstance().setMobileState(mobileState);
                        mPreferencesRepository.setStringValue("driver_status", mobileState.getDriverStatus());
                        viewInteract.onSuccessInitialState(response);
                    } else {
                        viewInteract.onFailureInitialState();
                    }
                }

                @Override
                public void onFailure(Call<MobileState> call, Throwable t) {
                    // Any transport failure is reported as the same argument-less
                    // onFailureInitialState as a non-200 reply.
                    viewInteract.onFailureInitialState();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
