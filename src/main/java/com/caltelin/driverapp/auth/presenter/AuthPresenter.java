/*
 * Sends the username and password as a POST body through the shared Retrofit client, whose
 * callbacks run on the main thread, and reports to a single ViewInteract listener. loginUser
 * stores the reply JSON together with the credentials and then reports success, or reads message
 * and validationMessage from the error body and reports failure. loginUserForTokenExpiry replays
 * the stored credentials, replaces the stored login when it succeeds, and reports through
 * onFinishNewToken in every case. Setting the listener before a call matters: loginUser drops its
 * result entirely when no listener is set.
 */
package com.caltelin.driverapp.auth.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.api.AuthAPIInterface;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.net.android.driver.R;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs the driver in, and logs in again with the stored credentials when the token has expired.
 * Results go to the listener set with setOnGetNewTokenListener.
 */
public class AuthPresenter {

    Context mContext;
    /**
     * Only one listener is held; setting another replaces it.
     */
    ViewInteract viewInteract;
    AuthAPIInterface apiInterface;
    SharedPreferencesRepository mPreferencesRepository;

    public AuthPresenter(Context context) {
        mContext = context;
        // Using the clients from ApplicationClass means both callbacks below run on the main
        // thread, so a listener may update views directly.
        apiInterface = ApplicationClass.getInstance().getRetrofitInstance(AuthAPIInterface.class);
        mPreferencesRepository = ApplicationClass.getInstance().getSharedPrefsInstance(context);
    }

    public void setOnGetNewTokenListener(ViewInteract viewInteract) {
        this.viewInteract = viewInteract;
    }

    /**
     * On success the login and the credentials are stored before onSuccessLogin runs.
     */
    public void loginUser(final String username, final String password) {
        apiInterface.login(buildLoginParams(username, password)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // With no listener, nothing is stored either, even when the login succeeded.
                if (viewInteract == null) {
                    return;
                }
                // Only status 200 with a body counts as success; a 201, or a 200 with an empty
                // body, goes to the failure branch.
                if (response.code() == 200 && response.body() != null) {
                    // The login is stored before onSuccessLogin runs, so the listener can read the
                    // new token through getAccessToken.
                    mPreferencesRepository.setStringValue("login_response", new Gson().toJson(response.body()));
                    mPreferencesRepository.setStringValue("username", username);
                    mPreferencesRepository.setStringValue("password", password);
                    viewInteract.onSuccessLogin(response);
                } else {
                    // Used when the error body is missing, is not JSON or has no message.
                    String message = mContext.getString(R.string.common_error_message);
                    String validationMessage = "";
                    try {
                        // Any problem here is caught below and the defaults are kept: a null
                        // errorBody on a 200 without a body, a null parse result for an empty
                        // body, or getAsString on a non-string value.
                        JsonObject error = new Gson().fromJson(response.errorBody().string(), JsonObject.class);
                        if (error.has("message") && !error.get("message").isJsonNull()) {
                            message = error.get("message").getAsString();
                        }
                        if (error.has("validationMessage") && !error.get("validationMessage").isJsonNull()) {
                            validationMessage = error.get("validationMessage").getAsString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    viewInteract.onFailureLogin(message, validationMessage);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network or conversion failure: generic message and no validation text.
                if (viewInteract != null) {
                    viewInteract.onFailureLogin(mContext.getString(R.string.common_error_message), "");
                }
            }
        });
    }

    /**
     * Logs in again with the stored credentials; onFinishNewToken gets the new token, or "" when
     * the renewal failed.
     */
    public void loginUserForTokenExpiry() {
        String username = mPreferencesRepository.getStringValue("username");
        String password = mPreferencesRepository.getStringValue("password");
        apiInterface.login(buildLoginParams(username, password)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                String newToken = "";
                // Unlike loginUser, this also requires a non-null access token before storing
                // anything.
                if (response.code() == 200 && response.body() != null && response.body().getAccessToken() != null) {
                    mPreferencesRepository.setStringValue("login_response", new Gson().toJson(response.body()));
                    newToken = response.body().getAccessToken();
                }
                // The stored login is updated even when no listener is set; only the notification
                // is skipped.
                if (viewInteract != null) {
                    viewInteract.onFinishNewToken(newToken);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                if (viewInteract != null) {
                    // A failed request reports "", the same value as a rejected login, so the
                    // caller cannot tell the two apart.
                    viewInteract.onFinishNewToken("");
                }
            }
        });
    }

    /**
     * The keys are sent exactly as written, so their capitalisation must match what the server
     * reads.
     */
    private Map<String, Object> buildLoginParams(String username, String password) {
        Map<String, Object> param = new HashMap<>();
        param.put("Username", username);
        param.put("Password", password);
        return param;
    }

    /**
     * callbacks that deliver the login results
     * to the caller
     */
    public interface ViewInteract {

        void onSuccessLogin(Response<LoginResponse> response);

        void onFailureLogin(String errorMessage, String validationErrorMessage);

        void onFinishNewToken(String newToken);

        /**
         * This presenter never calls the two password callbacks; only the first three methods are
         * used.
         */
        void onSuccessForgotPwd(String msg);

        void onFailureForgotPwd(String msg);
    }
}
