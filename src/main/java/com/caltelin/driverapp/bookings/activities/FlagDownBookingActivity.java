/*
 * Creates a flag-down booking from the driver's last known location and an optional destination.
 * createBooking reads the location kept in ApplicationClass and asks BookingsAPIPresenter to
 * create the booking. On success a RideFlowDetails is built from the returned id and the
 * destination, stored in ApplicationClass, and FlagDownBookingRideFlowActivity opens with the
 * as-directed flag and the token; this screen then finishes. A failure shows the presenter's
 * message, and the remaining presenter callbacks are empty.
 */
package com.caltelin.driverapp.bookings.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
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
 * Creates a flag-down booking picked up at the current location; an empty destination means
 * "as directed".
 */
public class FlagDownBookingActivity extends AppCompatActivity implements BookingsAPIPresenter.ViewInteract {

    EditText edtDestination;
    BookingsAPIContract bookingsAPIContract;
    /**
     * Read once in onCreate; it is null when the stored login cannot be parsed, and it is passed
     * on in that state.
     */
    String accessToken;
    /**
     * Set on each tap and read again in the success callback, so the ride uses the text as it was
     * when sent, not any later edit.
     */
    String destination = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flag_down_booking);
        edtDestination = findViewById(R.id.edt_destination);
        accessToken = ApplicationClass.getInstance().getAccessToken();
        // The presenter receives this activity both as context and as listener for the results.
        bookingsAPIContract = new BookingsAPIPresenter(this, this);
        findViewById(R.id.btn_create_flag_down).setOnClickListener(v -> createBooking());
    }

    void createBooking() {
        Location location = ApplicationClass.getInstance().getLocation();
        // A booking is never requested without a position, because the pickup point is the last
        // known location.
        if (location == null) {
            UIStyleUtils.showBannerToast(this, getString(R.string.error_location_unknown));
            return;
        }
        // Trimming makes a field of only spaces count as empty, which turns the ride into an
        // as-directed ride.
        destination = edtDestination.getText().toString().trim();
        UIStyleUtils.getInstance().showProgressingView(this);
        bookingsAPIContract.createFlagDownBooking(accessToken, location.getLatitude(), location.getLongitude(), destination);
    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        RideFlowDetails rideFlowDetails = new RideFlowDetails();
        rideFlowDetails.setId(bookingId);
        rideFlowDetails.setFlagDown(true);
        // Example: destination "" gives asDirected true and nextStop "", while "Airport" gives
        // asDirected false and nextStop "Airport".
        rideFlowDetails.setAsDirected(destination.isEmpty());
        rideFlowDetails.setNextStop(destination);
        // The next screen reads the ride from ApplicationClass, not from the intent, so it has to
        // be stored before startActivity.
        ApplicationClass.getInstance().setRideFlowDetails(rideFlowDetails);

        Intent intent = new Intent(this, FlagDownBookingRideFlowActivity.class);
        // The extra key "intent" carries the as-directed boolean, and the receiving screen reads
        // that same key.
        intent.putExtra("intent", rideFlowDetails.getAsDirected());
        intent.putExtra("token", accessToken);
        startActivity(intent);
        // Finishing keeps Back in the ride screen from returning to the creation form.
        finish();
    }

    @Override
    public void onFlagDownBookingFailure(String msg) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        // The presenter's message is shown as given, and the form stays so the driver can try
        // again.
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
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {
    }

    @Override
    public void onFlagDownBookingUpdate(String msg) {
    }
}
