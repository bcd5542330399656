/*
 * Collects a star rating for the passenger of the ride-flow booking and sends it through the
 * presenter. The outcome depends on the reply. On success, the cached ride and the mobile state's
 * current booking are cleared, Home opens with the activities above it cleared, and this activity
 * finishes. On failure, a banner lets the driver try again. Of the ViewInteract callbacks, only
 * the rating one acts.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.net.android.driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Last ride-flow step: the driver rates the passenger, the ride ends and Home opens. Arguments
 * are the ride-flow bundle ("bookings", maybe "flag_down_complete").
 */
public class RatePassengerFragment extends Fragment implements BookingsAPIPresenter.ViewInteract {

    RatingBar ratingBar;
    /**
     * Read from the "bookings" argument; its id names the booking being rated.
     */
    RideFlowDetails rideFlowDetails;
    BookingsAPIContract bookingsAPIContract;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_passenger, container, false);
        ratingBar = view.findViewById(R.id.rating_bar_passenger);
        // The key must hold a RideFlowDetails, because any other Serializable stored there would
        // throw ClassCastException on this cast.
        rideFlowDetails = (RideFlowDetails) getArguments().getSerializable("bookings");
        bookingsAPIContract = new BookingsAPIPresenter(getActivity(), RatePassengerFragment.this);
        view.findViewById(R.id.btn_submit_rating).setOnClickListener(v -> submitRating());
        return view;
    }

    /**
     * Reads the bar when the button is tapped and refuses a zero rating before any request is
     * made.
     */
    void submitRating() {
        float rating = ratingBar.getRating();
        // A rating of 0 means no stars are chosen.
        if (rating == 0) {
            UIStyleUtils.showBannerToast(getActivity(), getString(R.string.error_no_rating));
            return;
        }
        UIStyleUtils.getInstance().showProgressingView(getActivity());
        // The token comes from ApplicationClass, not the arguments. The float is cast down to int,
        // so a half-step such as 3.5 is sent as 3.
        bookingsAPIContract.ratePassenger(ApplicationClass.getInstance().getAccessToken(), rideFlowDetails.getId(), (int) rating);
    }

    @Override
    public void onRatingPassenger(boolean success) {
        if (getActivity() == null) {
            return;
        }
        // Progress is hidden for both outcomes before the branch.
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        if (success) {
            // The ride is over: drop the cached ride and the stale current booking, so Home
            // does not send the driver back into this ride.
            ApplicationClass.getInstance().setRideFlowDetails(null);
            // The mobile state may be null, in which case only the cached ride is cleared.
            MobileState mobileState = ApplicationClass.getInstance().getMobileState();
            if (mobileState != null) {
                mobileState.setCurrentBooking(null);
            }
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TOP together with NEW_TASK removes any activities above an existing
            // MainActivity, so Back cannot lead into the finished ride. This activity is also
            // finished explicitly.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        } else {
            // The rating bar keeps its value, so the driver can submit again.
            UIStyleUtils.showBannerToast(getActivity(), getString(R.string.common_error_message));
        }
    }

    /**
     * The remaining ViewInteract callbacks are not used by this screen and do nothing.
     */
    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookings) {
    }

    @Override
    public void onFailureAPICall(String msg) {
    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> mBookingExpenses) {
    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) {
    }

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
    }

    @Override
    public void onAddExpense(String msg) {
    }

    @Override
    public void onBookingStatusSuccess(String msg) {
    }

    @Override
    public void onBookingStatusFailure(String msg) {
    }

    @Override
    public void onSignatureUpload(String msg) {
    }

    @Override
    public void onDriverAcknowledge(String msg) {
    }

    @Override
    public void onCanDriverStart(boolean canStart) {
    }

    @Override
    public void onCanDriverStartError() {
    }

    @Override
    public void onBookingOfferActionFailure(String msg, String bookingOfferId) {
    }

    @Override
    public void onBookingOfferActionSuccess(String action) {
    }

    @Override
    public void onFlagDownBookingFailure(String msg) {
    }

    @Override
    public void onFlagDownBookingCreated(String msg) {
    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {
    }

    @Override
    public void onFlagDownBookingUpdate(String msg) {
    }
}
