/*
 * Each public method maps to a fixed status string and goes through updateDriverStatus. That
 * method sends the status as the PUT body and answers only through viewInteract. On success, the
 * returned MobileState is stored on ApplicationClass, so it is shared app-wide. Calls are
 * asynchronous, and the presenter keeps no record of which request is in flight.
 */
package com.caltelin.driverapp.driverstate.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.driverstate.api.DriverStateAPIInterface;
import com.caltelin.driverapp.driverstate.contract.DriverStateContract;
import com.caltelin.driverapp.driverstate.models.DriverPayment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the driver's status (online, offline, on break). Success stores the returned state and
 * reports the new status; failure reports the status that was asked for.
 */
public class DriverStatePresenter implements DriverStateContract {

    Context mContext;
    viewInteract viewInteract;
    DriverStateAPIInterface apiInterface;

    public DriverStatePresenter(Context context, viewInteract viewInteract) {
        mContext = context;
        this.viewInteract = viewInteract;
        // The service proxy is fetched once, at construction, and every status call reuses it.
        apiInterface = ApplicationClass.getInstance().getRetrofitInstance(DriverStateAPIInterface.class);
    }

    @Override
    public void makeDriverStatusOnline(String token) {
        // "Available" is the string the server receives for going online.
        updateDriverStatus(token, "Available");
    }

    @Override
    public void makeDriverStatusOffline(String token) {
        updateDriverStatus(token, "Offline");
    }

    @Override
    public void makeDriverStatusOnBreak(String token) {
        updateDriverStatus(token, "OnBreak");
    }

    private void updateDriverStatus(String token, final String status) {
        Map<String, Object> param = new HashMap<>();
        param.put("Status", status);
        // The "Bearer " prefix is added here, so callers pass the bare token.
        apiInterface.updateDriverStatus("Bearer " + token, param).enqueue(new Callback<MobileState>() {
            @Override
            public void onResponse(Call<MobileState> call, Response<MobileState> response) {
                // Only an exact 200 with a body counts as success. The reported status is the one
                // the server returned, which may differ from the one requested.
                if (response.code() == 200 && response.body() != null) {
                    ApplicationClass.getInstance().setMobileState(response.body());
                    viewInteract.onSuccessDriverStateAPIResponse(response.body().getDriverStatus());
                } else {
                    // Reporting the requested status, for example "OnBreak", tells the view which
                    // change did not apply.
                    viewInteract.onFailureDriverStateAPIResponse(status);
                }
            }

            @Override
            public void onFailure(Call<MobileState> call, Throwable t) {
                // Reached on network errors or when the response cannot be converted.
                viewInteract.onFailureDriverStateAPIResponse(status);
            }
        });
    }

    /**
     * callbacks that deliver the driver state results
     * to the caller
     */
    public interface viewInteract {

        /**
         * Carries the driverStatus from the server's reply.
         */
        void onSuccessDriverStateAPIResponse(String changedStatus);

        void onFailureDriverStateAPIResponse(String status);

        void onGetDriverPaymentSuccess(List<DriverPayment> response);

        void onDriverPaymentsFailure(String message);

        void onPDFLoaded(String filePath);

        void onPDFFailure(String errorMessage);
    }
}
