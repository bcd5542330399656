/*
 * Requests the driver profile through a Retrofit service proxy obtained from the application
 * singleton, then reports the outcome through the ViewInteract listener given at construction. The
 * request runs asynchronously. A 200 reply with a body is both stored on the application object
 * and passed to the success callback, so later code can read it from either place. Every other
 * reply, and every transport or parsing failure, goes to the failure callback as a message string.
 */
package com.caltelin.driverapp.profile.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.profile.api.ProfileAPIInterface;
import com.caltelin.driverapp.profile.contract.ProfileAPIContract;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.caltelin.driverapp.profile.models.PaymentCardsResponse;
import com.net.android.driver.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the driver's profile and caches it in ApplicationClass before reporting it.
 */
public class ProfileAPIPresenter implements ProfileAPIContract {

    Context mContext;
    ViewInteract viewInteract;
    ProfileAPIInterface apiInterface;

    public ProfileAPIPresenter(Context context, ViewInteract viewInteract) {
        mContext = context;
        this.viewInteract = viewInteract;
        // The proxy is built once per presenter and shared by every call on it.
        apiInterface = ApplicationClass.getInstance().getRetrofitInstance(ProfileAPIInterface.class);
    }

    @Override
    public void getDriverProfile(String token) {
        // Callers pass the bare token and the Bearer scheme is prefixed here. enqueue returns at
        // once, and the result arrives later in one of the two callback methods.
        apiInterface.getDriverProfile("Bearer " + token).enqueue(new Callback<DriverProfile>() {
            @Override
            public void onResponse(Call<DriverProfile> call, Response<DriverProfile> response) {
                // Only an exact 200 counts as success. A 201 or 204, or a 200 whose body is null,
                // takes the failure branch.
                if (response.code() == 200 && response.body() != null) {
                    // Storing before notifying means a listener that reads the application object
                    // inside onSuccessDriverProfile already sees the new profile.
                    ApplicationClass.getInstance().setDriverProfile(response.body());
                    viewInteract.onSuccessDriverProfile(response.body());
                } else {
                    // Server errors get a message built from the response by FunctionUtils, so the
                    // text depends on that helper.
                    viewInteract.onFailureDriverProfile(FunctionUtils.getInstance().getErrorMessage(mContext, response));
                }
            }

            @Override
            public void onFailure(Call<DriverProfile> call, Throwable t) {
                // Network and conversion failures carry no server text, so the fixed common error
                // string is shown instead.
                viewInteract.onFailureDriverProfile(mContext.getString(R.string.common_error_message));
            }
        });
    }

    /**
     * callbacks that deliver the profile api results
     * to the caller
     */
    public interface ViewInteract {

        void onSuccessDriverProfile(DriverProfile response);

        void onFailureDriverProfile(String error);

        /**
         * This presenter calls only onSuccessDriverProfile and onFailureDriverProfile, but
         * implementers must still provide every method below.
         */
        void onUpdateDriverData(String message);

        void onSuccessUpdateVehicles(String message);

        void onSuccessGetVehicles(List<DriverVehicle> vehicleDetails);

        void onFailureDriverVehicles(String message);

        void onSuccessCardAction(String message);

        void onSuccessPaymentCardAdd(PaymentCardsResponse message);

        void onSuccessGetPaymentCard(List<PaymentCardsResponse> response);

        void onFailurePaymentCard(String errorMessage);
    }
}
