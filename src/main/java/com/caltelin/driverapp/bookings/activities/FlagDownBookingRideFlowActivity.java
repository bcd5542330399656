/*
 * Runs a flag-down ride that is already under way, using the RideFlowDetails kept in
 * ApplicationClass. onCreate shows the destination, or the as-directed label, and takes the token
 * from the intent, falling back to the stored login. Complete sends the ride id and the current
 * location as the drop point; on success the ride layout is hidden and
 * RideFlowAddSignatureFragment replaces fragment_container, with the ride and the completion
 * result as its arguments. A failure shows the message and leaves the ride layout in place for
 * another try.
 */
package com.caltelin.driverapp.bookings.activities;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.fragments.RideFlowAddSignatureFragment;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.net.android.driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A flag-down ride in progress (the ride is ApplicationClass's RideFlowDetails). Complete drops
 * the passenger at the current location and moves on to payment and rating in fragment_container.
 */
public class FlagDownBookingRideFlowActivity extends AppCompatActivity implements BookingsAPIPresenter.ViewInteract {

    /**
     * Hidden once the completion step is shown in fragment_container, both after success and after
     * a recreation.
     */
    View flagDownRideLayout;
    BookingsAPIContract bookingsAPIContract;
    RideFlowDetails rideFlowDetails;
    String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flag_down_ride_flow);
        flagDownRideLayout = findViewById(R.id.flag_down_ride_layout);
        TextView txtDestination = findViewById(R.id.txt_flag_down_destination);

        // Defaults to true, so without the extra the screen shows the as-directed label.
        boolean isAsDirected = getIntent().getBooleanExtra("intent", true);
        accessToken = getIntent().getStringExtra("token");
        if (accessToken == null) {
            // Used when the activity is started without the token extra.
            accessToken = ApplicationClass.getInstance().getAccessToken();
        }
        // The same object FlagDownBookingActivity stored; it is null when nothing has set it, for
        // example in a new process, and completeRide checks for that.
        rideFlowDetails = ApplicationClass.getInstance().getRideFlowDetails();
        String destination = rideFlowDetails != null ? rideFlowDetails.getNextStop() : null;
        // label_destination takes one argument: isAsDirected false with nextStop "Airport" shows
        // "Airport", while isAsDirected true or a null stop shows the as-directed label.
        txtDestination.setText(getString(R.string.label_destination,
                isAsDirected || destination == null ? getString(R.string.label_as_directed) : destination));

        bookingsAPIContract = new BookingsAPIPresenter(this, this);
        findViewById(R.id.btn_complete_flag_down).setOnClickListener(v -> completeRide());
        // After a recreation the payment step is already shown.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            flagDownRideLayout.setVisibility(View.GONE);
        }
    }

    void completeRide() {
        // Without a ride there is no id to complete, so only an error is shown.
        if (rideFlowDetails == null) {
            UIStyleUtils.showBannerToast(this, getString(R.string.common_error_message));
            return;
        }
        Location location = ApplicationClass.getInstance().getLocation();
        // The drop point is the current location, so a missing fix stops the request before it is
        // sent.
        if (location == null) {
            UIStyleUtils.showBannerToast(this, getString(R.string.error_location_unknown));
            return;
        }
        UIStyleUtils.getInstance().showProgressingView(this);
        bookingsAPIContract.completeFlagDownBooking(accessToken, rideFlowDetails.getId(), location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        flagDownRideLayout.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        // putSerializable only accepts Serializable values, so both RideFlowDetails and
        // FlagDownBookingComplete have to stay Serializable.
        bundle.putSerializable("bookings", rideFlowDetails);
        bundle.putSerializable("flag_down_complete", flagDownBookingComplete);
        Fragment fragment = new RideFlowAddSignatureFragment();
        fragment.setArguments(bundle);
        // replace removes any fragment already in the container, and the simple class name is the
        // tag, so the fragment can later be found by "RideFlowAddSignatureFragment".
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    @Override
    public void onFlagDownBookingFailure(String msg) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        // The ride layout stays visible, so the driver can press Complete again.
        UIStyleUtils.showBannerToast(this, msg);
    }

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
    public void onRatingPassenger(boolean success) {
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
    public void onFlagDownBookingCreated(String msg) {
    }

    @Override
    public void onFlagDownBookingUpdate(String msg) {
    }
}
