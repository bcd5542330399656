/*
 * Shows one booking's details to a driver and handles the actions available on it: acknowledging
 * the job, starting the ride, adding expenses and capturing a passenger signature. onCreate reads
 * the booking, its list position and the list type from the launching intent. init then creates
 * the presenter, registers a local broadcast receiver and requests the details, and the reply in
 * onSuccessBookingDetails fills every view. Each server action follows the same order: show the
 * progress view, call a BookingsAPIContract method, then hide the progress view in the matching
 * ViewInteract callback. The type string, "history" or "upcoming", decides which buttons and cards
 * appear, and the loaded details are copied into a RideFlowDetails stored on ApplicationClass for
 * the ride screens.
 */
package com.caltelin.driverapp.bookings.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.adapters.ExpensesListRecyclerAdapter;
import com.caltelin.driverapp.bookings.adapters.ViaStopsRecyclerAdapter;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.fragments.AddExpenseFragment;
import com.caltelin.driverapp.bookings.fragments.SignatureBottomSheetDialog;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingStop;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.adapters.VerticalSpaceItemDecoration;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.SignatureView;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.net.android.driver.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the presenter's ViewInteract so the BookingsAPIPresenter created in init can deliver
 * every API reply back to this screen on the same instance.
 */
public class BookingDetailsActivity extends AppCompatActivity implements BookingsAPIPresenter.ViewInteract {

    @BindView(R.id.toolbar_booking_details)
    Toolbar toolbar;
    @BindView(R.id.btn_addExpense)
    Button btnAddExpense;
    @BindView(R.id.txt_booking_type)
    TextView txtPaymentType;
    @BindView(R.id.txt_booking_date)
    TextView txtBookingDate;
    @BindView(R.id.txt_pickup_time)
    TextView txtPickupTime;
    @BindView(R.id.txt_passengerName)
    TextView txtPassengerName;
    @BindView(R.id.txt_pickup)
    TextView txtPickup;
    @BindView(R.id.txt_flightNo)
    TextView txtFlightNo;
    @BindView(R.id.txt_arriving_from)
    TextView txtArrivingFrom;
    @BindView(R.id.txt_drop)
    TextView txtDrop;
    @BindView(R.id.txt_distance)
    TextView txtDistance;
    @BindView(R.id.txt_payment_mode)
    TextView txtPaymentMode;
    @BindView(R.id.txt_commission)
    TextView txtCommission;
    @BindView(R.id.booking_route_img)
    ImageView bookingRouteImg;
    @BindView(R.id.txt_waiting_time)
    TextView txtWaitingTime;
    @BindView(R.id.txt_waiting_cost)
    TextView txtWaitingCost;
    @BindView(R.id.expenses_list_recyclerView)
    RecyclerView expensesListRecyclerView;
    @BindView(R.id.via_stops_recycler_view)
    RecyclerView viaStopsRecyclerView;
    @BindView(R.id.via_layout)
    LinearLayout viaLayout;
    @BindView(R.id.flight_info_layout)
    LinearLayout flightInfoLayout;
    @BindView(R.id.btn_startRide)
    Button btnStartRide;
    @BindView(R.id.expenses_layout)
    LinearLayout expensesLayout;
    @BindView(R.id.floating_btn_add_signature)
    FloatingActionButton floatingActionAddSignButton;
    @BindView(R.id.txt_add_signature)
    TextView txtAddSign;
    @BindView(R.id.button_layout)
    LinearLayout buttonLayout;
    @BindView(R.id.txtBookingLocalId)
    TextView txtBookingLocalId;
    @BindView(R.id.main_layout)
    LinearLayout mainLayout;
    @BindView(R.id.signature_img_view)
    ImageView signatureImgView;
    @BindView(R.id.expenses_card_view)
    CardView expensesCardView;
    @BindView(R.id.upcoming_booking_card_view_1)
    CardView upcomingBookingCardView1;
    @BindView(R.id.upcoming_booking_card_view_2)
    CardView upcomingBookingCardView2;
    @BindView(R.id.add_signature_card_view)
    CardView signatureCardView;
    @BindView(R.id.img_flight)
    ImageView imgFlight;
    @BindView(R.id.waiting_time_layout)
    RelativeLayout waitingTimeLayout;
    @BindView(R.id.waiting_cost_layout)
    LinearLayout waitingCostLayout;
    @BindView(R.id.notes_info_layout)
    LinearLayout notesInfoLayout;
    @BindView(R.id.txt_notes)
    TextView txtNotes;
    @BindView(R.id.img_notes)
    ImageView imgNotes;
    @BindView(R.id.btn_ack)
    Button btnAck;
    @BindView(R.id.img_progressBar)
    ProgressBar imgProgressBar;
    @BindView(R.id.lbl_clientName)
    TextView lblClientName;
    @BindView(R.id.txt_clientName)
    TextView txtClientName;

    @BindView(R.id.lbl_passengerName)
    TextView lblPassengerName;
    @BindView(R.id.lbl_pickup)
    TextView lblPickup;
    @BindView(R.id.lbl_flight_no)
    TextView lblFlightNo;
    @BindView(R.id.lbl_arriving_from)
    TextView lblArrivingFrom;
    @BindView(R.id.lbl_drop)
    TextView lblDrop;
    @BindView(R.id.lbl_notes)
    TextView lblNotes;
    @BindView(R.id.lbl_distance)
    TextView lblDistance;
    @BindView(R.id.lbl_pickup_time)
    TextView lblPickupTime;
    @BindView(R.id.lbl_payment_mode)
    TextView lblPaymentMode;
    @BindView(R.id.lbl_commission)
    TextView lblCommission;
    @BindView(R.id.signature_layout)
    LinearLayout signatureLayout;
    @BindView(R.id.lbl_signature)
    TextView lblSignature;
    @BindView(R.id.lbl_vehicleType)
    TextView lblVehicleType;
    @BindView(R.id.txt_vehicleType)
    TextView txtVehicleType;
    @BindView(R.id.lbl_expenses)
    TextView lblExpenses;
    @BindView(R.id.lbl_waiting_time)
    TextView lblWaitingTime;
    @BindView(R.id.lbl_waiting_cost)
    TextView lblWaitingCost;

    /**
     * Loaded once in setUpTypeFace and then applied to labels, values and buttons; they are not
     * read anywhere else in this class.
     */
    Typeface semiBoldTypeFace;
    Typeface boldTypeFace, regTypeFace, mediumTypeFace;

    SharedPreferencesRepository mPreferencesRepository;
    /**
     * Created in init with this activity as both context and callback target, so every request
     * issued here answers through the overridden callbacks below.
     */
    BookingsAPIContract bookingsAPIContract;
    LoginResponse loginResponseData;
    /**
     * Stays null until onSuccessBookingDetails runs; setToolbarTitle(false) and the broadcast
     * receiver both dereference it, so they rely on the details having loaded.
     */
    BookingDetails mBookingDetails;
    ExpensesListRecyclerAdapter expensesListRecyclerAdapter;
    ViaStopsRecyclerAdapter viaStopsRecyclerAdapter;
    Gson gson;
    String bookingId;
    /**
     * Read from ApplicationClass in init and sent with every request, including the arguments
     * given to the add-expense fragment.
     */
    String accessToken;
    Fragment expenseFragment;
    private static String TAG = BookingDetailsActivity.class.getSimpleName();
    NotificationBroadCastReceiver notificationBroadCastReceiver;
    /**
     * Arrives as the "bookings" extra and supplies bookingId; onSuccessBookingDetails later
     * enriches it and it is handed on to RideFlowActivity.
     */
    RideFlowDetails rideFlowDetails;
    /**
     * Starts empty, which matches neither "history" nor "upcoming", so without extras neither
     * branch in init changes the buttons.
     */
    String bookingType = "";
    /**
     * Index of this booking in the list that opened the screen; for upcoming bookings only index 0
     * is offered Start Ride.
     */
    int position;
    SignatureView mSignatureView;
    /**
     * Kept by uploadSignature so onSignatureUpload can decode and display exactly what was sent,
     * without downloading it again.
     */
    byte[] savedSignatureImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details);
        ButterKnife.bind(this);
        ApplicationClass.getInstance().getUtilsClassInstance().transparentStatusAndNavigation(BookingDetailsActivity.this);
        // With no extras, rideFlowDetails and bookingId stay null, and the details request in init
        // is sent with a null id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When extras exist, "bookings" must hold a RideFlowDetails, because getId is called
            // on it immediately.
            rideFlowDetails = (RideFlowDetails) extras.getSerializable("bookings");
            bookingId = rideFlowDetails.getId();
            position = extras.getInt("position");
            bookingType = extras.getString("type");

        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookingDetailsActivity.this.onBackPressed();
            }
        });


        // Must run after the extras are read, since init branches on bookingType and position and
        // sends bookingId.
        init();
        btnAddExpense.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new fragment is built on each tap and given the token and booking id as
                // arguments, so it can submit the expense on its own.
                expenseFragment = new AddExpenseFragment();
                Bundle args = new Bundle();
                args.putString("accessToken", accessToken);
                args.putString("bookingId", bookingId);
                expenseFragment.setArguments(args);
                // replace swaps whatever is in the container, and addToBackStack makes Back pop
                // the fragment and return to the details instead of closing the activity.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.expense_fragment_container, expenseFragment, expenseFragment.getClass().getSimpleName())
                        .addToBackStack(null)
                        .commit();
            }
        });
        floatingActionAddSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSignatureView();
            }
        });
        btnStartRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Offline or OnBreak blocks the ride before any network call is made; any
                    // other status continues to the location check.
                    if (ApplicationClass.getInstance().getMobileState().getDriverStatus().equals("Offline") || ApplicationClass.getInstance().getMobileState().getDriverStatus().equals("OnBreak")) {
                        UIStyleUtils.showBannerToast(BookingDetailsActivity.this, getString(R.string.cannot_start_ride_offline));
                    } else {
                        // The last known location is required; its coordinates are sent as
                        // strings, and the server's verdict arrives in onCanDriverStart.
                        if (ApplicationClass.getInstance().getLocation() != null) {
                            double lat = ApplicationClass.getInstance().getLocation().getLatitude();
                            double lng = ApplicationClass.getInstance().getLocation().getLongitude();
                            UIStyleUtils.getInstance().showProgressingView(BookingDetailsActivity.this);
                            bookingsAPIContract.checkDriverStart(accessToken, bookingId, String.valueOf(lat), String.valueOf(lng));
                        } else {
                            UIStyleUtils.showBannerToast(BookingDetailsActivity.this, getString(R.string.error_starting_ride));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIStyleUtils.showBannerToast(BookingDetailsActivity.this, getString(R.string.common_error_message));
                }
            }
        });
        btnAck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The acknowledgement is sent only after the driver confirms; cancelling or
                // denying just dismisses the dialog through the base callbacks.
                UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                    @Override
                    public void onAgreed() {
                        super.onAgreed();
                        UIStyleUtils.getInstance().showProgressingView(BookingDetailsActivity.this);
                        // The server's reply text arrives in onDriverAcknowledge, which hides the
                        // progress view shown on the line above.
                        bookingsAPIContract.acknowledgeBooking(accessToken, bookingId);
                    }

                    @Override
                    public void onCanceled() {
                        super.onCanceled();
                    }

                    @Override
                    public void onDenied() {
                        super.onDenied();
                    }
                };
                UIStyleUtils.showActionAlertDialog(BookingDetailsActivity.this, "Please Confirm", "On clicking this button, you are acknowledging the job.", getString(R.string.title_confirm), getString(R.string.title_cancel), dialogActionCallBacks);
            }
        });

    }

    /**
     * Sets up shared objects, registers the receiver, adjusts the buttons by list type and then
     * requests the booking details; typefaces are applied last.
     */
    void init() {
        mPreferencesRepository = ApplicationClass.getInstance().getSharedPrefsInstance(BookingDetailsActivity.this);
        bookingsAPIContract = new BookingsAPIPresenter(BookingDetailsActivity.this, BookingDetailsActivity.this);
        gson = new Gson();
        // The login response is stored in preferences as a JSON string and parsed back into a
        // LoginResponse with Gson.
        String loginResponse = mPreferencesRepository.getStringValue("login_response");
        loginResponseData = gson.fromJson(loginResponse, LoginResponse.class);
        accessToken = ApplicationClass.getInstance().getAccessToken();
        notificationBroadCastReceiver = new NotificationBroadCastReceiver();
        // Registration here pairs with the unregistration in onDestroy; only local broadcasts with
        // this exact action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationBroadCastReceiver, new IntentFilter("com.net.android.driver.broadcast"));
        // History bookings never offer Start Ride, and their expenses are requested right away
        // alongside the details, answering in onSuccessBookingExpenses.
        if (bookingType.equals("history")) {
            btnStartRide.setVisibility(View.GONE);
            fetchDriverExpenses();
        } else if (bookingType.equals("upcoming")) {
            // For upcoming bookings only the first in the list (position 0) can be started; the
            // expense button and card are hidden because none can be added yet.
            if (position == 0) {
                btnStartRide.setVisibility(View.VISIBLE);
            } else {
                btnStartRide.setVisibility(View.GONE);
            }
            btnAddExpense.setVisibility(View.GONE);
            expensesCardView.setVisibility(View.GONE);
        }
        // This progress view is hidden by onSuccessBookingDetails or onFailureAPICall, whichever
        // reply comes back.
        ApplicationClass.getInstance().getUtilsClassInstance().showProgressingView(BookingDetailsActivity.this);
        bookingsAPIContract.fetchBookingDetails(accessToken, bookingId);
        setUpTypeFace();
    }

    /**
     * Labels get the regular face, most values semi-bold or bold, and buttons and section headings
     * the medium face.
     */
    void setUpTypeFace() {
        boldTypeFace = UIStyleUtils.setBoldFontType(this);
        regTypeFace = UIStyleUtils.setRegularFontType(this);
        semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(this);
        mediumTypeFace = UIStyleUtils.setMediumFontType(this);
        txtBookingLocalId.setTypeface(semiBoldTypeFace);
        txtBookingDate.setTypeface(boldTypeFace);
        txtPickupTime.setTypeface(boldTypeFace);
        txtPaymentType.setTypeface(regTypeFace);
        lblPickupTime.setTypeface(regTypeFace);
        lblPassengerName.setTypeface(regTypeFace);
        txtPassengerName.setTypeface(semiBoldTypeFace);
        lblPickup.setTypeface(regTypeFace);
        txtPickup.setTypeface(semiBoldTypeFace);
        lblFlightNo.setTypeface(regTypeFace);
        txtFlightNo.setTypeface(semiBoldTypeFace);
        lblArrivingFrom.setTypeface(regTypeFace);
        txtArrivingFrom.setTypeface(semiBoldTypeFace);
        lblDrop.setTypeface(regTypeFace);
        txtDrop.setTypeface(semiBoldTypeFace);
        lblNotes.setTypeface(regTypeFace);
        txtNotes.setTypeface(semiBoldTypeFace);
        lblDistance.setTypeface(regTypeFace);
        txtDistance.setTypeface(semiBoldTypeFace);
        lblPaymentMode.setTypeface(regTypeFace);
        txtPaymentMode.setTypeface(semiBoldTypeFace);
        lblCommission.setTypeface(regTypeFace);
        txtCommission.setTypeface(boldTypeFace);
        btnStartRide.setTypeface(mediumTypeFace);
        btnAddExpense.setTypeface(mediumTypeFace);
        lblExpenses.setTypeface(mediumTypeFace);
        lblSignature.setTypeface(mediumTypeFace);
        txtAddSign.setTypeface(mediumTypeFace);
        lblVehicleType.setTypeface(regTypeFace);
        txtVehicleType.setTypeface(semiBoldTypeFace);
        btnAck.setTypeface(mediumTypeFace);
        lblWaitingTime.setTypeface(regTypeFace);
        txtWaitingTime.setTypeface(boldTypeFace);
        lblWaitingCost.setTypeface(regTypeFace);
        txtWaitingCost.setTypeface(boldTypeFace);
        lblClientName.setTypeface(regTypeFace);
        txtClientName.setTypeface(boldTypeFace);
    }

    /**
     * Asynchronous: the list arrives in onSuccessBookingExpenses, and nothing changes on screen
     * until then.
     */
    public void fetchDriverExpenses() {
        bookingsAPIContract.getBookingExpenses(accessToken, bookingId);
    }

    /**
     * A fresh bottom sheet is created and shown on each tap of the add-signature button, tagged so
     * the fragment manager can find it.
     */
    void initSignatureView() {
        SignatureBottomSheetDialog signatureBottomSheetDialog = new SignatureBottomSheetDialog("bookingDetails", null);
        signatureBottomSheetDialog.show(getSupportFragmentManager(), "SignatureBottomSheet");

    }

    /**
     * The bytes are saved before the upload starts so the success handler can render them; the
     * progress view shown here is hidden in onSignatureUpload.
     */
    public void uploadSignature(byte[] signBytes) {
        savedSignatureImage = signBytes;
        UIStyleUtils.getInstance().showProgressingView(this);
        bookingsAPIContract.updatePassengerSignature(accessToken, bookingId, signBytes);
    }

    /**
     * Fills every view from the server's details, then copies selected fields into rideFlowDetails
     * and publishes it on ApplicationClass.
     */
    @Override
    public void onSuccessBookingDetails(final BookingDetails mBookingDetails) {
        this.mBookingDetails = mBookingDetails;
        ApplicationClass.getInstance().getUtilsClassInstance().hideProgressingView(BookingDetailsActivity.this);
        // The main layout is revealed first; if any later step throws, the catch at the end closes
        // the screen anyway.
        mainLayout.setVisibility(View.VISIBLE);
        try {
            // The header shows the local id after a hash, for example "# 1042"; setToolbarTitle
            // restores this same text.
            txtBookingLocalId.setText("# " + mBookingDetails.getLocalId());
            if (mBookingDetails.getPassenger() != null) {
                String passenger = mBookingDetails.getPassenger().getFirstname() + " " + mBookingDetails.getPassenger().getSurname();
                txtPassengerName.setText(passenger);
            }
            if (bookingType.equals("upcoming")) {
                // The acknowledge button appears only when hard acknowledgement is required and
                // the driver's ack is explicitly false; a null at either level leaves it hidden.
                if (mBookingDetails.getDoesDriverHardAcknowledge() != null && mBookingDetails.getDoesDriverHardAcknowledge()) {
                    if (mBookingDetails.getDriverAck() != null) {
                        if (!mBookingDetails.getDriverAck()) {
                            btnAck.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The client name rows are shown only for upcoming bookings that carry a client
                // name.
                if (mBookingDetails.getClientName() != null) {
                    lblClientName.setVisibility(View.VISIBLE);
                    txtClientName.setVisibility(View.VISIBLE);
                    txtClientName.setText(mBookingDetails.getClientName());
                }
            }
            if (mBookingDetails.getVehicleType() != null) {
                txtVehicleType.setText(mBookingDetails.getVehicleType());
            }

            // The route image is made square at the display width, so a display 1080 pixels wide
            // gives a 1080 by 1080 image.
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            bookingRouteImg.setLayoutParams(params);
            // A non-empty URL is loaded asynchronously by Picasso; both callbacks hide the
            // spinner, and a failed load falls back to the placeholder map.
            if (mBookingDetails.getImageUrl() != null && !mBookingDetails.getImageUrl().equals("")) {
                Picasso.with(BookingDetailsActivity.this)
                        .load(mBookingDetails.getImageUrl())
                        .into(bookingRouteImg, new Callback() {
                            @Override
                            public void onSuccess() {
                                imgProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                imgProgressBar.setVisibility(View.GONE);
                                bookingRouteImg.setImageResource(R.drawable.ic_map_placeholder);
                            }
                        });
            } else {
                imgProgressBar.setVisibility(View.GONE);
                bookingRouteImg.setImageResource(R.drawable.ic_map_placeholder);
            }
            // The trailing Z is matched as a literal, so parsing and formatting both use the
            // device's default zone and the shown clock time equals the string's, for example
            // T14:05:00Z shows "14:05".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            Date date = sdf.parse(mBookingDetails.getBookedDateTime());
            // The date is shown as day, abbreviated month and year, and the time in 24-hour form.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            String bookingDate = dateFormat.format(date);
            String pickupTime = timeFormat.format(date);
            txtBookingDate.setText(bookingDate);
            txtPickupTime.setText(pickupTime);
            if (mBookingDetails.getBookingStops() != null) {
                // For a normal route the first stop is the pickup and the last is the drop.
                if (!mBookingDetails.getAsDirected()) {
                    txtPickup.setText(mBookingDetails.getBookingStops().get(0).getStopSummary());
                    // The last index is size minus one, so a list of four stops uses index 3 as
                    // the drop.
                    int size = mBookingDetails.getBookingStops().size() - 1;
                    txtDrop.setText(mBookingDetails.getBookingStops().get(size).getStopSummary());
                    // Only stops between the first and last become via stops: four stops give
                    // indices 1 and 2, while exactly two stops leave the via layout hidden.
                    if (mBookingDetails.getBookingStops().size() > 2) {
                        viaLayout.setVisibility(View.VISIBLE);
                        List<BookingStop> viaStops = new ArrayList<>();
                        for (int i = 1; i < mBookingDetails.getBookingStops().size() - 1; i++) {
                            viaStops.add(mBookingDetails.getBookingStops().get(i));
                        }
                        viaStopsRecyclerAdapter = new ViaStopsRecyclerAdapter(BookingDetailsActivity.this, viaStops);
                        LinearLayoutManager viaStopsLayoutManager = new LinearLayoutManager(BookingDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
                        viaStopsRecyclerView.setLayoutManager(viaStopsLayoutManager);
                        // Each via row is separated by the decoration built with a spacing of 40.
                        VerticalSpaceItemDecoration verticalSpaceItemDecoration = new VerticalSpaceItemDecoration(40);
                        viaStopsRecyclerView.addItemDecoration(verticalSpaceItemDecoration);
                        viaStopsRecyclerView.setAdapter(viaStopsRecyclerAdapter);
                    }
                } else {
                    // For an as-directed booking only the first stop is used, and the drop shows a
                    // fixed label instead of an address.
                    txtPickup.setText(mBookingDetails.getBookingStops().get(0).getStopSummary());
                    txtDrop.setText(getResources().getString(R.string.label_as_directed));
                }
            }

            // Only history bookings reach the signature, expense-window and waiting-cost logic
            // below.
            if (bookingType.equals("history")) {
                // Flag-down bookings skip the whole signature and expense-window block; their
                // waiting cost is still considered.
                if (!mBookingDetails.getFlagDown()) {
                    if (mBookingDetails.getJobClearDateTime() != null && !mBookingDetails.getJobClearDateTime().equals("")) {
                        // Expenses can only be added within 30 minutes of the job being cleared
                        long diff = FunctionUtils.getInstance().calculateTimeDifferenceInMinutes(mBookingDetails.getJobClearDateTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                        // Past the window (a difference of 31 or more) expenses are closed and an
                        // existing signature is only displayed; no add-signature control is
                        // offered.
                        if (diff > 30) {
                            btnAddExpense.setVisibility(View.GONE);

                            if (mBookingDetails.getPassengerSignatureImageUrl() != null && !mBookingDetails.getPassengerSignatureImageUrl().equals("")) {
                                Picasso.with(BookingDetailsActivity.this)
                                        .load(mBookingDetails.getPassengerSignatureImageUrl())
                                        .into(signatureImgView);
                                showAddedSignatureView();
                            }
                        } else {
                            // Within the window (30 or fewer) expenses can be added; an existing
                            // signature is shown, otherwise the add control appears only when a
                            // signature is required, else the card is hidden.
                            btnAddExpense.setVisibility(View.VISIBLE);

                            if (mBookingDetails.getPassengerSignatureImageUrl() != null && !mBookingDetails.getPassengerSignatureImageUrl().equals("")) {
                                Picasso.with(BookingDetailsActivity.this)
                                        .load(mBookingDetails.getPassengerSignatureImageUrl())
                                        .into(signatureImgView);
                                showAddedSignatureView();
                            } else {
                                if (mBookingDetails.getSignatureRequired()) {
                                    showAddSignatureView();
                                } else {
                                    signatureCardView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
                // A non-zero waiting cost reveals the expense card with both waiting rows; a
                // waiting time of 12 and cost of 2.5 show "12mins" and the pound symbol followed
                // by "2.50".
                if (mBookingDetails.getWaitingCost() != null && mBookingDetails.getWaitingCost().floatValue() != 0.0) {
                    expensesCardView.setVisibility(View.VISIBLE);
                    waitingTimeLayout.setVisibility(View.VISIBLE);
                    waitingCostLayout.setVisibility(View.VISIBLE);
                    txtWaitingTime.setText(mBookingDetails.getWaitingTime() + "mins");
                    txtWaitingCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", mBookingDetails.getWaitingCost()));
                }
            }
            // The estimate is rounded to the nearest whole mile, so 7.6 shows "8mi" and 7.4 shows
            // "7mi".
            int distance = (int) Math.round(mBookingDetails.getEstimatedDistance());
            txtDistance.setText(String.valueOf(distance) + "mi");
            txtPaymentMode.setText(mBookingDetails.getPaymentMethod());
            // Order matters: OnAccount is matched ignoring case, then Cash and Card by
            // case-sensitive substring; "CardPayment" gives the card label, while "cash" in lower
            // case falls through and is shown as sent.
            if (mBookingDetails.getPaymentMethod().equalsIgnoreCase("OnAccount")) {
                txtPaymentType.setText(getString(R.string.label_on_account));
            } else if (mBookingDetails.getPaymentMethod().contains("Cash")) {
                txtPaymentType.setText(getString(R.string.label_cash_booking));
            } else if (mBookingDetails.getPaymentMethod().contains("Card")) {
                txtPaymentType.setText(getString(R.string.label_card_booking));
            } else {
                txtPaymentType.setText(mBookingDetails.getPaymentMethod());
            }
            // A missing commission shows the not-available text; 12.5 shows the pound symbol
            // followed by "12.50".
            if (mBookingDetails.getDriverCommission() != null) {
                double driverCommission = mBookingDetails.getDriverCommission();
                txtCommission.setText(getString(R.string.pound_symbol) + String.format("%.2f", driverCommission));
            } else {
                txtCommission.setText(getString(R.string.not_available));
            }
            // The flight section appears only when flight info exists, showing its number and
            // origin.
            if (mBookingDetails.getFlightInfo() != null) {
                flightInfoLayout.setVisibility(View.VISIBLE);
                txtFlightNo.setText(mBookingDetails.getFlightInfo().getFlightNumber());
                txtArrivingFrom.setText(mBookingDetails.getFlightInfo().getOrigin());
            }
            // The notes section appears only for a non-empty note.
            if (mBookingDetails.getDriverNotes() != null && !mBookingDetails.getDriverNotes().equals("")) {
                notesInfoLayout.setVisibility(View.VISIBLE);
                txtNotes.setText(mBookingDetails.getDriverNotes());
            }

            // These copies make flag-down, signature and passenger data available to later
            // screens, because the same rideFlowDetails object is passed to RideFlowActivity when
            // the ride starts.
            rideFlowDetails.setFlagDown(mBookingDetails.getFlagDown());
            rideFlowDetails.setSignatureRequired(mBookingDetails.getSignatureRequired());
            rideFlowDetails.setPassengerSignatureImageUrl(mBookingDetails.getPassengerSignatureImageUrl());
            rideFlowDetails.setPassenger(mBookingDetails.getPassenger());
            rideFlowDetails.setPassengerNotificationPhone(mBookingDetails.getPassengerNotificationPhone());
            rideFlowDetails.setSignatureRequired(mBookingDetails.getSignatureRequired());
            ApplicationClass.getInstance().setRideFlowDetails(rideFlowDetails);
        } catch (Exception e) {
            e.printStackTrace();
            BookingDetailsActivity.this.finish();
            FunctionUtils.getInstance().showErrorScreen(this, true);
        }
    }

    /**
     * State for a missing signature: the card shows the prompt and button but no image.
     */
    void showAddSignatureView() {
        signatureCardView.setVisibility(View.VISIBLE);
        signatureImgView.setVisibility(View.GONE);
        txtAddSign.setVisibility(View.VISIBLE);
        floatingActionAddSignButton.setVisibility(View.VISIBLE);
    }

    /**
     * State for an existing signature: the card shows the image and hides the prompt and button.
     */
    void showAddedSignatureView() {
        signatureCardView.setVisibility(View.VISIBLE);
        signatureImgView.setVisibility(View.VISIBLE);
        txtAddSign.setVisibility(View.GONE);
        floatingActionAddSignButton.setVisibility(View.GONE);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationBroadCastReceiver);
    }

    @Override
    public void onFailureAPICall(String errorMessage) {
        // Hides the progress view and replaces this screen's content with the shared error screen.
        ApplicationClass.getInstance().getUtilsClassInstance().hideProgressingView(BookingDetailsActivity.this);
        FunctionUtils.getInstance().showErrorScreen(this, true);
    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> expensesArrayList) {
        // A null or empty list leaves the expense views as they were, so for upcoming bookings the
        // card stays hidden by init.
        if (expensesArrayList != null && expensesArrayList.size() > 0) {
            expensesListRecyclerView.setVisibility(View.VISIBLE);
            expensesCardView.setVisibility(View.VISIBLE);
            expensesListRecyclerAdapter = new ExpensesListRecyclerAdapter(BookingDetailsActivity.this, expensesArrayList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(BookingDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
            expensesListRecyclerView.setLayoutManager(mLayoutManager);
            expensesListRecyclerView.setAdapter(expensesListRecyclerAdapter);
        }
    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> responseArrayList) {

    }

    @Override
    public void onAddExpense(String response) {

    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expensesArrayList) {

    }


    @Override
    public void onRatingPassenger(boolean isRated) {

    }

    @Override
    public void onSignatureUpload(String url) {
        try {
            UIStyleUtils.getInstance().hideProgressingView(this);
            // A reply containing "Error" is shown as a banner; any other reply is taken as success
            // and the saved bytes are displayed.
            if (url.contains("Error")) {
                UIStyleUtils.showBannerToast(this, url);
            } else {

                // The saved bytes are decoded and stretched to 200 by 150 pixels without
                // filtering, ignoring the original aspect ratio.
                Bitmap bitmap = BitmapFactory.decodeByteArray(savedSignatureImage, 0, savedSignatureImage.length);
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 200, 150, false);
                signatureImgView.setImageBitmap(resizedBitmap);
                signatureImgView.setVisibility(View.VISIBLE);
                floatingActionAddSignButton.setVisibility(View.GONE);
                txtAddSign.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCanDriverStart(boolean canStart) {

        UIStyleUtils.getInstance().hideProgressingView(this);
        // When allowed, the driver confirms before the status is set; otherwise an alert explains
        // that it is too early to start.
        if (canStart) {
            UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                @Override
                public void onAgreed() {
                    super.onAgreed();
                    UIStyleUtils.getInstance().showProgressingView(BookingDetailsActivity.this);
                    // This status string must match the comparison in onBookingStatusSuccess, or
                    // the ride screen will never open.
                    bookingsAPIContract.updateBookingStatus(accessToken, rideFlowDetails.getId(), "EnRoute To Passenger");
                }

                @Override
                public void onCanceled() {
                    super.onCanceled();
                }

                @Override
                public void onDenied() {
                    super.onDenied();
                }
            };
            UIStyleUtils.showActionAlertDialog(BookingDetailsActivity.this, "Are you sure?", "This booking will be marked EnRoute.", getString(R.string.title_confirm), getString(R.string.title_cancel), dialogActionCallBacks);
        } else {
            UIStyleUtils.showAlertDialog(BookingDetailsActivity.this, getString(R.string.early_start_ride_msg), "", getString(R.string.title_ok), "", false);
        }
    }

    @Override
    public void onCanDriverStartError() {
        // Shown when the start check itself fails, as opposed to a refusal, which onCanDriverStart
        // handles.
        UIStyleUtils.getInstance().hideProgressingView(this);
        UIStyleUtils.showBannerToast(this, getString(R.string.common_error_message));
    }

    @Override
    public void onBookingStatusSuccess(String status) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        // Only the EnRoute reply moves on: the local status becomes "OnRoute", the object is
        // republished, the ride screen opens with it and this screen finishes so Back does not
        // return here.
        if (status.equals("EnRoute To Passenger")) {
            rideFlowDetails.setBookingStatus("OnRoute");
            ApplicationClass.getInstance().setRideFlowDetails(rideFlowDetails);
            Intent intent = new Intent(BookingDetailsActivity.this, RideFlowActivity.class);
            intent.putExtra("bookings", rideFlowDetails);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBookingStatusFailure(String errorMessage) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        // The server's message is shown as sent, and the Start Ride button stays available for
        // another attempt.
        UIStyleUtils.showBannerToast(this, errorMessage);
    }

    @Override
    public void onDriverAcknowledge(String msg) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        UIStyleUtils.showBannerToast(BookingDetailsActivity.this, msg);
        // The message is always shown, but the button hides only on this exact text; any other
        // reply leaves it visible so the driver can retry.
        if (msg.equals("You have Acknowledged the job")) {
            btnAck.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBookingOfferActionSuccess(String message) {

    }

    @Override
    public void onBookingOfferActionFailure(String msg, String offerId) {

    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {

    }

    @Override
    public void onFlagDownBookingFailure(String errorMessage) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {

    }

    @Override
    public void onFlagDownBookingUpdate(String msg) {

    }

    /**
     * This method is used for changing the toolbar title. Based on the type of view the title changes.
     */
    public void setToolbarTitle(boolean isAddingExpenses) {
        // The false branch restores the booking number and needs mBookingDetails to have loaded.
        if (isAddingExpenses) {
            txtBookingLocalId.setText(getString(R.string.label_add_expense));
        } else {
            txtBookingLocalId.setText("# " + mBookingDetails.getLocalId());
        }
    }

    /**
     * Closes this screen when the booking on display is unallocated while the driver is viewing
     * it.
     */
    private class NotificationBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (intent != null) {
                    // A missing action extra, or a broadcast arriving before the details load,
                    // throws an exception that is caught and printed, leaving the screen open.
                    String action = intent.getStringExtra("action");

                    if (action.equals("unallocated")) {
                        String unAllocatedBooking = intent.getStringExtra("bookingId");
                        // The broadcast id is compared ignoring case against the loaded details'
                        // id, not against the bookingId taken from the intent.
                        if (unAllocatedBooking.equalsIgnoreCase(BookingDetailsActivity.this.mBookingDetails.getId())) {
                            BookingDetailsActivity.this.finish();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
