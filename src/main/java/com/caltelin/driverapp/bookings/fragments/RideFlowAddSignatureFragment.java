/*
 * Shows what the passenger owes for a finished ride and lets the driver collect the passenger's
 * signature before moving on to passenger rating. onCreateView binds the views, sets fonts and
 * reads the ride details from the arguments. For a flag-down ride it also reads the completion
 * data. It then calls init, which takes the access token from the stored login JSON and fills in
 * the payment and signature sections. Tapping add signature opens SignatureBottomSheetDialog as a
 * child fragment, with this fragment as its callback. uploadSignature keeps the drawn bytes in
 * savedSignatureImage and sends them through the presenter, and onSignatureUpload later decodes
 * those same bytes into a preview.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.activities.BookingDetailsActivity;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.SignatureView;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.net.android.driver.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RideFlowAddSignatureFragment extends Fragment implements BookingsAPIPresenter.ViewInteract, SignatureView.FragmentCallback {

    /**
     * Parsed in init from the "login_response" preference; only its access token is read here.
     */
    LoginResponse loginResponseData;
    Gson gson;
    SharedPreferencesRepository mPreferencesRepository;
    RideFlowDetails rideFlowDetails;
    /**
     * Set only when rideFlowDetails reports a flag-down ride; init then takes the amount to
     * collect from it instead of from rideFlowDetails.
     */
    FlagDownBookingComplete flagDownBookingComplete;
    BookingsAPIContract bookingsAPIContract;
    /**
     * Read once in init and sent with every signature upload.
     */
    String accessToken;
    /**
     * Shared between uploadSignature, which stores the bytes before the upload starts, and
     * onSignatureUpload, which decodes them for the preview once the server answers.
     */
    byte[] savedSignatureImage;
    Typeface mediumTypeface, regularTypeFace, boldTypeface;
    View view;

    /**
     * These view fields stay null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.lbl_payment_mode)
    TextView lblPaymentMode;
    @BindView(R.id.txt_payment_mode)
    TextView txtPaymentMode;
    @BindView(R.id.see_ride_layout)
    FrameLayout seeRideSummary;
    @BindView(R.id.btnRideSummary)
    TextView btnRideSummary;
    @BindView(R.id.lbl_sign_here)
    TextView lblSignHere;
    @BindView(R.id.lbl_terms)
    TextView lblTerms;
    @BindView(R.id.btnProceed)
    Button btnProceed;
    @BindView(R.id.signature_view_layout)
    LinearLayout signatureViewLayout;
    @BindView(R.id.signature_view_img)
    ImageView signatureViewImg;
    @BindView(R.id.signature_img_layout)
    RelativeLayout signatureImgLayout;
    @BindView(R.id.lbl_customer_sign)
    TextView lblCustomerSign;
    @BindView(R.id.add_sign_layout)
    LinearLayout addSignLayout;
    @BindView(R.id.floating_btn_add_signature)
    FloatingActionButton btnAddSign;
    @BindView(R.id.txt_add_signature)
    TextView txtAddSign;
    @BindView(R.id.signature_info_layout)
    LinearLayout signatureInfoLayout;
    /**
     * Hidden when the existing signature image loads or fails to load, and after a successful
     * upload.
     */
    @BindView(R.id.img_progressBar)
    ProgressBar imgProgressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the screen in a fixed order: bind views, apply fonts, create the presenter, read the
     * arguments, run init, then attach the click listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_ride_flow_add_signature, container, false);
        // Binding must come first, because every setTypeface call below and init use the bound
        // fields.
        ButterKnife.bind(RideFlowAddSignatureFragment.this, view);

        mediumTypeface = UIStyleUtils.setMediumFontType(getActivity());
        boldTypeface = UIStyleUtils.setBoldFontType(getActivity());
        regularTypeFace = UIStyleUtils.setRegularFontType(getActivity());

        txtPaymentMode.setTypeface(boldTypeface);
        lblSignHere.setTypeface(boldTypeface);
        lblTerms.setTypeface(regularTypeFace);
        btnProceed.setTypeface(mediumTypeface);
        btnRideSummary.setTypeface(mediumTypeface);
        lblPaymentMode.setTypeface(mediumTypeface);
        lblCustomerSign.setTypeface(mediumTypeface);
        txtAddSign.setTypeface(mediumTypeface);

        // The presenter gets this fragment as its ViewInteract, so its results arrive through the
        // callback methods further down.
        bookingsAPIContract = new BookingsAPIPresenter(getActivity(), RideFlowAddSignatureFragment.this);
        Bundle bundle = getArguments();
        // The "bookings" entry is required; init and both click listeners dereference
        // rideFlowDetails.
        rideFlowDetails = (RideFlowDetails) bundle.getSerializable("bookings");

        // Other rides never read "flag_down_complete", so flagDownBookingComplete stays null for
        // them.
        if (rideFlowDetails.getFlagDown()) {
            flagDownBookingComplete = (FlagDownBookingComplete) bundle.getSerializable("flag_down_complete");
        }
        // Runs after both arguments are read, because init's flag-down branch uses
        // flagDownBookingComplete.
        init();

        btnAddSign.setOnClickListener(view -> initSignatureView());

        btnProceed.setOnClickListener(view -> {
            Fragment fragment = new RatePassengerFragment();
            // Passes on the same bundle, so the rating screen receives the same "bookings" and
            // "flag_down_complete" entries.
            fragment.setArguments(bundle);
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Added to the back stack, so pressing back returns to this screen.
            transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).addToBackStack(null).commit();
        });

        seeRideSummary.setOnClickListener(v -> {
            // Opens the booking details screen with this ride, position 1 and type "upcoming".
            Intent intent = new Intent(getActivity(), BookingDetailsActivity.class);
            intent.putExtra("bookings", rideFlowDetails);
            intent.putExtra("position", 1);
            intent.putExtra("type", "upcoming");
            startActivity(intent);
        });

        return view;
    }

    /**
     * Any exception in here is caught and printed, so a failure partway through leaves the
     * remaining views as the layout defined them.
     */
    void init() {
        try {
            mPreferencesRepository = ApplicationClass.getInstance().getSharedPrefsInstance(getActivity());
            gson = new Gson();

            String loginResponse = mPreferencesRepository.getStringValue("login_response");
            loginResponseData = gson.fromJson(loginResponse, LoginResponse.class);
            accessToken = loginResponseData.getAccessToken();

            // "Cash" and "Card" are compared case-sensitively and "OnAccount" ignoring case. For
            // example, "onaccount" is shown as "OnAccount", while any other method name is shown
            // as it is.
            if (!rideFlowDetails.getFlagDown()) {
                if (rideFlowDetails.getPaymentMethod().equals("Cash")) {
                    lblPaymentMode.setText("Please Collect");
                    // Shows the pound symbol followed by the actual cost, formatted by
                    // convertToTwoDecimalDigits.
                    txtPaymentMode.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(rideFlowDetails.getActualCost()));
                } else if (rideFlowDetails.getPaymentMethod().equals("Card")) {
                    lblPaymentMode.setText("Payment Method");
                    txtPaymentMode.setText("Card");
                } else if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("OnAccount")) {
                    lblPaymentMode.setText("Payment Method");
                    txtPaymentMode.setText("OnAccount");

                } else {
                    lblPaymentMode.setText("Payment Method");
                    txtPaymentMode.setText(rideFlowDetails.getPaymentMethod());
                }
            } else {
                // A flag-down ride always shows an amount to collect, taken from the completion
                // data whatever its payment method.
                lblPaymentMode.setText("Please Collect");
                txtPaymentMode.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(flagDownBookingComplete.getActualCost()));
            }

            // If no signature is required, the whole signature area, the add controls, the label
            // and the info block are hidden.
            if (rideFlowDetails.getSignatureRequired()) {
                signatureViewLayout.setVisibility(View.VISIBLE);

                // An existing signature URL that is non-null and non-empty is loaded in place of
                // the add controls; otherwise the add controls are shown.
                if (rideFlowDetails.getPassengerSignatureImageUrl() != null && !rideFlowDetails.getPassengerSignatureImageUrl().equals("")) {
                    signatureImgLayout.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity())
                            .load(rideFlowDetails.getPassengerSignatureImageUrl())
                            .into(signatureViewImg, new Callback() {
                                @Override
                                public void onSuccess() {
                                    imgProgressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    imgProgressBar.setVisibility(View.GONE);
                                    // On a load error a placeholder drawable is put into the same
                                    // image view.
                                    Picasso.with(getActivity())
                                            .load(R.drawable.ic_map_placeholder)
                                            .into(signatureViewImg);
                                }
                            });

                    addSignLayout.setVisibility(View.GONE);
                    lblCustomerSign.setVisibility(View.VISIBLE);
                } else {
                    signatureImgLayout.setVisibility(View.GONE);
                    addSignLayout.setVisibility(View.VISIBLE);
                }
            } else {
                signatureViewLayout.setVisibility(View.GONE);
                addSignLayout.setVisibility(View.GONE);
                lblCustomerSign.setVisibility(View.GONE);
                signatureInfoLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes "rideFlow" and this fragment, which makes the dialog hand this fragment to
     * SignatureView as its callback. Showing it with the child fragment manager makes this
     * fragment the dialog's parent, which the dialog's onCreate uses to get the callback back
     * after a re-creation.
     */
    void initSignatureView() {
        SignatureBottomSheetDialog bottomSheetDialog = new SignatureBottomSheetDialog("rideFlow", RideFlowAddSignatureFragment.this);
        bottomSheetDialog.show(getChildFragmentManager(), "SignatureBottomSheet");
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

    /**
     * Replaces the payment text with the pound symbol and the formatted cost; a null result leaves
     * the text as it was.
     */
    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        if (bookingDetails != null) {
            txtPaymentMode.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(bookingDetails.getActualCost()));
        }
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

    /**
     * Hides the progress view in every case. A message that contains "Error" is shown as a banner;
     * any other message counts as success and shows the stored signature.
     */
    @Override
    public void onSignatureUpload(String msg) {
        try {
            UIStyleUtils.getInstance().hideProgressingView(getActivity());
            if (msg.contains("Error")) {
                UIStyleUtils.showBannerToast(getActivity(), msg);
            } else {
                // Decodes the bytes saved by uploadSignature, so it relies on that call having
                // come first.
                Bitmap bitmap = BitmapFactory.decodeByteArray(savedSignatureImage, 0, savedSignatureImage.length);
                // Scales the preview to 200 by 150 pixels without bilinear filtering.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 200, 150, false);
                signatureViewImg.setImageBitmap(resizedBitmap);
                signatureImgLayout.setVisibility(View.VISIBLE);
                signatureViewImg.setVisibility(View.VISIBLE);
                // After a successful upload the add button and its label are hidden, so no second
                // signature can be started from this screen.
                btnAddSign.setVisibility(View.GONE);
                txtAddSign.setVisibility(View.GONE);
                imgProgressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the drawn signature through SignatureView.FragmentCallback.
     */
    @Override
    public void uploadSignature(byte[] savedImage) {
        // The bytes are stored before the upload starts because onSignatureUpload decodes them
        // from this field.
        savedSignatureImage = savedImage;
        UIStyleUtils.getInstance().showProgressingView(getActivity());
        // Uploads the signature for this ride's id using the token read in init; the result comes
        // back through onSignatureUpload.
        bookingsAPIContract.updatePassengerSignature(accessToken, rideFlowDetails.getId(), savedSignatureImage);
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
