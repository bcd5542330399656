/*
 * Drives the driver's home map, shift timer and status badge, and switches between two location
 * sources by driver status. While the driver is Offline, the fragment requests fused updates
 * itself and onLocationChanged moves mOfflineLocationMarker. For any other status, it starts
 * ApplicationService with a Messenger over MessageHandler, whose LOCATION_CHANGED messages reach
 * onNewLocation and setUpLocationMarker. Startup runs onCreateView, then init and loadMap, then
 * onMapReady, setGPSLocationRequest and checkLocationPermission; each GoogleApiClient that
 * connects lands in onConnected, which picks the source. The status itself lives in the
 * MobileState cached in ApplicationClass, and the Start button refreshes it through
 * onSuccessDriverStateAPIResponse and onSuccessInitialState.
 */
package com.caltelin.driverapp.common.fragments;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.activities.FlagDownBookingActivity;
import com.caltelin.driverapp.bookings.activities.FlagDownBookingRideFlowActivity;
import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.ActionMenuActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.NoNetworkActivity;
import com.caltelin.driverapp.common.constants.ClassConstants;
import com.caltelin.driverapp.common.contract.CommonAPIContract;
import com.caltelin.driverapp.common.models.CurrentBooking;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.services.AlarmReceiver;
import com.caltelin.driverapp.common.services.ApplicationService;
import com.caltelin.driverapp.common.utils.CircleTransform;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.LatLngInterpolator;
import com.caltelin.driverapp.common.utils.MarkerAnimation;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.driverstate.contract.DriverStateContract;
import com.caltelin.driverapp.driverstate.models.DriverPayment;
import com.caltelin.driverapp.driverstate.presenter.DriverStatePresenter;
import com.caltelin.driverapp.profile.contract.ProfileAPIContract;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.caltelin.driverapp.profile.models.PaymentCardsResponse;
import com.caltelin.driverapp.profile.presenter.ProfileAPIPresenter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.maps.android.SphericalUtil;
import com.net.android.driver.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Response;

/**
 * The fragment passes itself as the callback to the map, GoogleApiClient and four presenters, so
 * their results arrive in the overrides below. Those overrides run on whatever thread each source
 * calls back on.
 */
public class HomeFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleMap.OnMapLoadedCallback, GoogleApiClient.OnConnectionFailedListener, DriverStatePresenter.viewInteract,
        CommonPresenter.viewInteract, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, LocationListener, BookingsAPIPresenter.ViewInteract, ProfileAPIPresenter.ViewInteract {

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Request code given to requestPermissions in checkLocationPermission; only this value reaches
     * the location branch of onRequestPermissionsResult.
     */
    private static final int LOCATION_REQUEST_PERMISSION = 99;
    /**
     * Passed to startResolutionForResult with getActivity(), so the settings dialog's answer goes
     * to the host activity's onActivityResult, not to this fragment.
     */
    public static final int REQUEST_LOCATION_CODE = 199;
    /**
     * Values of Message.what that MessageHandler switches on; a message with any other value is
     * ignored there.
     */
    private final int LOCATION_CHANGED = 1;
    private final int DRIVER_STATE_CHANGED = 2;
    /**
     * Compared in onRequestPermissionsResult, where a match only logs.
     */
    private static final int REQUEST_BATTERY_IGNORE_CODE = 144;
    @BindView(R.id.map)
    MapView mapView;
    @BindView(R.id.img_recenter)
    ImageView imgRecenter;
    @BindView(R.id.textView_start)
    TextView textViewStart;
    @BindView(R.id.text_no_location)
    TextView textViewNoLocation;
    @BindView(R.id.txt_no_internet_msg)
    TextView txtNoInternet;
    @BindView(R.id.status_indicator_layout)
    LinearLayout statusIndicatorLayout;
    @BindView(R.id.chronometer)
    public Chronometer chronometer;
    @BindView(R.id.chat_img)
    ImageView chatImg;
    @BindView(R.id.txt_status)
    TextView txtSocketStatus;
    @BindView(R.id.btn_flagDown)
    Button btnFlagDown;
    @BindView(R.id.no_internet_layout)
    RelativeLayout noInternetLayout;
    @BindView(R.id.no_gps_layout)
    RelativeLayout noGPSLayout;
    @BindView(R.id.notifications_off_layout)
    RelativeLayout notificationsOffLayout;
    @BindView(R.id.content_layout)
    RelativeLayout contentLayout;
    @BindView(R.id.btnSettings)
    Button btnLocationSettings;
    @BindView(R.id.btnNotifySettings)
    Button btnNotifySettings;
    @BindView(R.id.img_back_from_notification)
    ImageView imgBackFromNotification;
    @BindView(R.id.textView_profileImg)
    TextView textProfileImage;
    @BindView(R.id.text_notifications_off_description)
    TextView textNotificationsOffDescription;
    @BindView(R.id.text_notifications_off)
    TextView textNotificationsOff;
    @BindView(R.id.imageView_avatar)
    ImageView profileImg;
    @BindView(R.id.status_symbol_img)
    ImageView chronometerStatusImg;
    @BindView(R.id.chronometer_layout)
    LinearLayout chronometerLayout;
    @BindView(R.id.txt_location_data)
    TextView txtLocationData;
    @BindView(R.id.txt_last_shift_status)
    TextView txtLastShiftStatusReceived;
    @BindView(R.id.map_view_layout)
    RelativeLayout rootLayout;
    ProfileAPIContract profileAPIContract;
    ApplicationService applicationService;
    String accessToken;
    Context mContext;
    LoginResponse loginResponseData;
    /**
     * isFragmentPaused is set by onResume and onPause and gates LOCATION_CHANGED messages.
     * isOfflineLocRequestSet stops setUpOfflineLocationRequest from registering a second set of
     * offline updates while one is active.
     */
    boolean isFragmentPaused, isOfflineLocRequestSet = false;
    Typeface robotoMediumTypeface, semiBoldTypeFace, regularTypeFace, boldTypeface;
    SharedPreferencesRepository mPreferencesRepository;
    Gson gson;
    GoogleMap googleMap;
    /**
     * Shift start as parsed by startChronometer; its millisecond value becomes the chronometer
     * base.
     */
    Date shiftStartDate;
    CommonAPIContract commonContract;
    GoogleApiClient mGoogleApiClient;
    DriverStateContract driverStateContract;
    LocationRequest offlineLocationRequest;
    /**
     * One marker per location source. Each path removes the other source's marker, so normally
     * only one car shows.
     */
    Marker mOfflineLocationMarker, mCurrLocationMarker;
    /**
     * mCurrentLocation and mPreviousLocation hold the last two service fixes, for heading and
     * distance. mOfflineLocation holds the last fused fix taken while Offline and feeds the
     * recenter button.
     */
    Location mCurrentLocation, mPreviousLocation, mOfflineLocation;
    /**
     * True only between a gesture-started camera move and the next idle or cancel event; onResume
     * also resets it.
     */
    boolean isMapUserGestured;
    /**
     * Keeps startChronometer from resetting the base while a shift is already being timed; only
     * stopChronometer clears it.
     */
    boolean isChronometerRunning;
    /**
     * Kept so that loadMap, which may run after onCreateView, can hand the same state to
     * MapView.onCreate.
     */
    Bundle savedInstanceState;
    double prevBearing;
    Typeface mediumTypeface;
    /**
     * Drawable resource for the car icon, picked in onResume from the stored theme and read each
     * time a marker is created.
     */
    int carMarker;
    BookingsAPIContract bookingsAPIContract;

    /**
     * Non-null only while offline updates are, or were just, set up; onPause nulls it so the next
     * onResume registers again.
     */
    private FusedLocationProviderClient offlineFusedLocationClient;
    private LocationCallback offlineLocationCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer always starts stopped for a new fragment instance, even when a shift is open;
        // onResume restarts it from the shift start.
        isChronometerRunning = false;
        mContext = getActivity();
        // Sets the flag on the host activity's window, so the display stays on while this screen
        // is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come first, because the typeface calls and listeners() below touch the
        // bound views.
        View itemView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, itemView);
        Log.i(TAG, "inside onCreateView");
        this.savedInstanceState = savedInstanceState;
        mediumTypeface = UIStyleUtils.setMediumFontType(mContext);
        robotoMediumTypeface = UIStyleUtils.setRobotoMediumFontType(mContext);
        semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(mContext);
        regularTypeFace = UIStyleUtils.setRegularFontType(mContext);
        boldTypeface = UIStyleUtils.setBoldFontType(mContext);
        textViewStart.setTypeface(robotoMediumTypeface);
        textViewNoLocation.setTypeface(regularTypeFace);
        chronometer.setTypeface(robotoMediumTypeface);
        btnFlagDown.setTypeface(semiBoldTypeFace);
        txtNoInternet.setTypeface(regularTypeFace);
        textNotificationsOff.setTypeface(boldTypeface);
        textNotificationsOffDescription.setTypeface(regularTypeFace);
        btnNotifySettings.setTypeface(mediumTypeface);
        txtLastShiftStatusReceived.setTypeface(mediumTypeface);
        txtLocationData.setTypeface(mediumTypeface);
        txtSocketStatus.setTypeface(mediumTypeface);
        applicationService = new ApplicationService();

        // The listeners are attached whatever the connectivity, so the settings buttons on the
        // no-GPS and notification layouts work even when init is skipped.
        listeners();

        //----------initializing basic layout
        if (FunctionUtils.isInternetConnected(mContext)) {
            contentLayout.setVisibility(View.VISIBLE);
            txtNoInternet.setVisibility(View.GONE);
            if (FunctionUtils.isLocationEnabled(mContext)) {
                contentLayout.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.GONE);
                noGPSLayout.setVisibility(View.GONE);
                init();
            } else {
                contentLayout.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.GONE);
                noGPSLayout.setVisibility(View.VISIBLE);
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            txtNoInternet.setVisibility(View.VISIBLE);
            startActivity(new Intent(mContext, NoNetworkActivity.class));
        }
        return itemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "inside onResume");
        // Clearing the gesture flag here means a gesture cut short by a pause cannot keep snapping
        // the camera after the return.
        isMapUserGestured = false;
        isFragmentPaused = false;
        try {
            // "dark" and "light" fix the icon, and "auto" follows the system night mode. Any other
            // stored value leaves carMarker as it was.
            if (ApplicationClass.getInstance().getSharedPrefsInstance(mContext).getStringValue("app_theme").equals("dark")) {
                carMarker = R.mipmap.ic_car_marker_dark;
            } else if (ApplicationClass.getInstance().getSharedPrefsInstance(mContext).getStringValue("app_theme").equals("light")) {
                carMarker = R.mipmap.ic_car_marker;
            } else if (ApplicationClass.getInstance().getSharedPrefsInstance(mContext).getStringValue("app_theme").equals("auto")) {
                if (FunctionUtils.getInstance().isDarkModeOn(mContext)) {
                    carMarker = R.mipmap.ic_car_marker_dark;
                } else {
                    carMarker = R.mipmap.ic_car_marker;
                }
            }

            // With no cached MobileState, the layout keeps its inflated state and the status UI is
            // not restored.
            if (ApplicationClass.getInstance().getMobileState() != null) {
                MobileState mobileState = ApplicationClass.getInstance().getMobileState();
                String driverStatus = mobileState.getDriverStatus();
                // For Available, the timer restarts from the shift start, the flag-down button
                // shows only when the tenant allows it, and the badge is set.
                if (driverStatus.equals("Available")) {
                    Log.i(TAG, "DRIVER_ONLINE");
                    textViewStart.setVisibility(View.GONE);
                    startChronometer(mobileState.getCurrentShift().getShiftStart());
                    if (mobileState.getTenantFlagDownConfig()) {
                        btnFlagDown.setVisibility(View.VISIBLE);
                    }


                    updateUIOnDriverStatusChange("Available");
                } else if (driverStatus.equals("OnJob") || driverStatus.equals("Clearing")) {
                    Log.i(TAG, "DRIVER_ONJOB");
                    textViewStart.setVisibility(View.GONE);
                    startChronometer(mobileState.getCurrentShift().getShiftStart());
                    updateUIOnDriverStatusChange(driverStatus);

                } else if (driverStatus.equals("OnBreak")) {
                    Log.i(TAG, "DRIVER_ONBREAK");
                    textViewStart.setVisibility(View.GONE);
                    startChronometer(mobileState.getCurrentShift().getShiftStart());
                    if (mobileState.getTenantFlagDownConfig()) {
                        btnFlagDown.setVisibility(View.VISIBLE);
                    }
                    updateUIOnDriverStatusChange("OnBreak");
                } else if (driverStatus.equals("Offline")) {
                    Log.i(TAG, "DRIVER_OFFLINE");
                    updateUIOnDriverStatusChange("Offline");

                    if (FunctionUtils.getInstance().isMyServiceRunning(ApplicationService.class, getActivity())) {
                        stopLocationService();
                    }
                    // onPause nulls the client, so this branch runs on every resume after a pause
                    // and registers offline updates again.
                    if (offlineFusedLocationClient == null) {
                        Log.i(TAG, "client null");
                        setUpOfflineLocationRequest();
                    }
                }
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can run several times, from onCreateView, reloadFragment, checkLocationPermission(true) and
     * startLocationTrackingService(true). The map loads only once, but the presenters and token
     * are rebuilt on each call.
     */
    void init() {
        try {
            if (googleMap == null) {
                Log.i(TAG, "google map null");
                loadMap();
            }
            driverStateContract = new DriverStatePresenter(mContext, this);
            commonContract = new CommonPresenter(mContext,this);
            bookingsAPIContract = new BookingsAPIPresenter(getActivity(),this);
            profileAPIContract = new ProfileAPIPresenter(getActivity(), this);
            mPreferencesRepository = ApplicationClass.getInstance().getSharedPrefsInstance(mContext);
            gson = new Gson();
            // The access token comes from the login JSON stored in preferences, so every later API
            // call depends on that entry. If it is missing or unparsable, the catch below ends
            // init with the token unset.
            String loginResponse = mPreferencesRepository.getStringValue("login_response");
            loginResponseData = gson.fromJson(loginResponse, LoginResponse.class);
            accessToken = loginResponseData.getAccessToken();
            //------profile------
            DriverProfile driverProfileData = ApplicationClass.getInstance().getDriverProfile();
            if (driverProfileData != null) {
                loadProfileImage(driverProfileData);
            } else {
                profileAPIContract.getDriverProfile(accessToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void listeners() {

        // The initials view and the photo open the same menu and finish the host activity, so a
        // return must come from that menu.
        textProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActionMenuActivity.class);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

            }
        });

        profileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActionMenuActivity.class);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

            }
        });

        // Offline recentres on the last fused fix. Otherwise setUpLocationMarker runs with
        // isRecenter true, which moves the car and camera even when the accuracy filter would skip
        // the fix. Before any fix, the field access throws and the catch leaves the map as it is.
        imgRecenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ApplicationClass.getInstance().getMobileState().getDriverStatus().equals("Offline")) {
                        LatLng latLng = new LatLng(mOfflineLocation.getLatitude(), mOfflineLocation.getLongitude());
                        mOfflineLocationMarker.setRotation(mOfflineLocation.getBearing());
                        MarkerAnimation.animateMarkerToCurrentLocation(mOfflineLocationMarker, latLng, new LatLngInterpolator.Spherical());
                        animateCamera(mOfflineLocation.getBearing(), latLng);

                    } else {
                        setUpLocationMarker(mCurrentLocation, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // The progress view stays up through onSuccessDriverStateAPIResponse and is hidden by
        // onFailureDriverStateAPIResponse, onSuccessInitialState or onFailureInitialState.
        textViewStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationClass.getInstance().getUtilsClassInstance().showProgressingView(getActivity());
                driverStateContract.makeDriverStatusOnline(accessToken);
            }
        });

        // Re-runs the whole settings check, so turning location on from the dialog leads back into
        // checkLocationPermission.
        btnLocationSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGPSLocationRequest();
            }
        });

        //---------notification related --------
        btnNotifySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNotificationSettingPage();
            }
        });
        // A fresh client is built because its onConnected is what starts either the service or the
        // offline updates once notifications are back.
        imgBackFromNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentLayout.setVisibility(View.VISIBLE);
                notificationsOffLayout.setVisibility(View.GONE);
                buildGoogleApiClient();
            }
        });

        btnFlagDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FlagDownBookingActivity.class);
                startActivity(intent);
            }
        });

        // The text set here replaces the chronometer's own text on every tick. The base holds a
        // wall-clock epoch value, not an elapsedRealtime value, so only this computed text is
        // correct.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {

                try {
                    // Formatting now and parsing it back with the same pattern and zone returns
                    // the same millisecond instant: the seven S digits write the milliseconds
                    // zero-padded, for example 0000123, and read them back as 123.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'");
                    sdf.setTimeZone(TimeZone.getDefault());
                    Date date = Calendar.getInstance().getTime();
                    String localDate = sdf.format(date);
                    Date time = sdf.parse(localDate);

                    long dateDiff = time.getTime() - chronometer.getBase();
                    // For example, a difference of 3,723,000 ms gives h = 1, m = 62 % 60 = 2 and
                    // sec = 3,723 % 60 = 3, so the text is 01:02:03. Hours do not wrap, so 25
                    // hours shows as 25.
                    int h = (int) (dateDiff / 3600000);
                    int m = (int) ((dateDiff / 60000) % 60);
                    int sec = (int) ((dateDiff / 1000) % 60);
                    String hh = h < 10 ? "0" + h : h + "";
                    String mm = m < 10 ? "0" + m : m + "";
                    String ss = sec < 10 ? "0" + sec : sec + "";
                    chronometer.setText(hh + ":" + mm + ":" + ss);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The cast requires the host to be MainActivity; any other host throws on this tap.
        chronometerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openBottomSheet();
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {

            this.googleMap = googleMap;
            googleMap.setOnMapLoadedCallback(this);
            // Runs before the map is styled, so the settings check and permission flow start as
            // soon as a map exists.
            setGPSLocationRequest();
            this.googleMap.setBuildingsEnabled(true);
            this.googleMap.setTrafficEnabled(true);
            this.googleMap.setIndoorEnabled(true);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            this.googleMap.getUiSettings().setCompassEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.getUiSettings().setRotateGesturesEnabled(true);
            this.googleMap.getUiSettings().setScrollGesturesEnabled(true);
            this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
            this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
            this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            this.googleMap.setOnCameraIdleListener(this);
            this.googleMap.setOnCameraMoveStartedListener(this);
            // This listener is replaced by the anonymous one set a few lines below, which is the
            // one that takes effect.
            this.googleMap.setOnCameraMoveListener(this);
            this.googleMap.setOnCameraMoveCanceledListener(this);
            //-------Dark Theme-----------------
            try {
                // "dark" always gets the night style; every other value, "light" included, gets it
                // only when the system is in night mode.
                if (ApplicationClass.getInstance().getSharedPrefsInstance(mContext).getStringValue("app_theme").equals("dark")) {
                    if (googleMap != null) {
                        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                                mContext, R.raw.map_style_night));
                    }

                } else {
                    // otherwise follow the system dark mode
                    if(FunctionUtils.getInstance().isDarkModeOn(mContext)) {
                        if (googleMap != null) {
                            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                                    mContext, R.raw.map_style_night));
                        }
                    }
                }

                // While a user gesture is moving the camera, each move calls setUpLocationMarker
                // with isRecenter true. That animates the camera back onto the car, so panning
                // snaps back to the car once a service fix exists.
                this.googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        if (isMapUserGestured) {
                            setUpLocationMarker(mCurrentLocation, true);
                        }
                    }
                });
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Only failures outside the inner theme block reach here and switch to the error
            // screen.
            FunctionUtils.getInstance().showErrorScreen(mContext, false);
        }

    }

    private void setGPSLocationRequest() {
        try {
            // Written on every settings check, so the flag is set once the map has loaded at least
            // once.
            ApplicationClass.getInstance().getSharedPrefsInstance(mContext).setBooleanValue("is_already_logged_in", true);
            // High accuracy at 5 s, with setAlwaysShow, lets the system show its enable-location
            // dialog instead of a settings screen when resolution is possible.
            LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(5000);

            LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
                    .setAlwaysShow(true).build();

            // A new client is built and connected before the check, and its onConnected later
            // chooses the location source.
            buildGoogleApiClient();
            PendingResult<LocationSettingsResult> locationSettingsResult = LocationServices.SettingsApi.checkLocationSettings(
                    mGoogleApiClient,
                    locationSettingsRequest
            );

            locationSettingsResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    Status status = result.getStatus();

                    // SUCCESS moves on to the permission check, and RESOLUTION_REQUIRED opens the
                    // system dialog. Any other status code falls through with no change to the
                    // screen.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied.
                            checkLocationPermission(false);
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. Show the user a dialog to
                            // upgrade location settings
                            try {
                                status.startResolutionForResult(getActivity(), REQUEST_LOCATION_CODE);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Missing permission triggers a request answered in onRequestPermissionsResult. With
     * permission but notifications off, the notifications layout replaces the content. Only when
     * both hold does the content show, with an optional overlay request and, if isFromInitialize
     * is true, a call to init.
     */
    public void checkLocationPermission(boolean isFromInitialize) {
        try {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_PERMISSION);
            } else {
                if (!FunctionUtils.getInstance().isNotificationChannelEnabled(getActivity())) {
                    contentLayout.setVisibility(View.GONE);
                    notificationsOffLayout.setVisibility(View.VISIBLE);
                } else {
                    // Brings the content back when it was hidden by the no-GPS or notification
                    // layout.
                    if (contentLayout.getVisibility() == View.GONE) {
                        contentLayout.setVisibility(View.VISIBLE);
                        noGPSLayout.setVisibility(View.GONE);
                    }


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Asked on API 23 and later unless the stored preference says the user
                        // denied it. The result goes to the activity with REQUEST_OVERLAY_CODE.
                        if (!Settings.canDrawOverlays(getActivity()) && !mPreferencesRepository.isOverlayPermissionDenied()) {
                            RuntimePermissionForOverlay();
                        }
                    }

                    if (isFromInitialize) {
                        init();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the system dialog asking to exempt this package from battery optimisation. Its result
     * goes to the host activity with request code 1.
     */
    private void askIgnoreOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("package:", getActivity().getPackageName());
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + getActivity().getPackageName()));
            getActivity().startActivityForResult(intent, 1);
        }
    }

    public void RuntimePermissionForOverlay() {
        // The package name is fixed in the URI rather than read from the context.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:com.net.android.driver"));
        getActivity().startActivityForResult(intent, MainActivity.REQUEST_OVERLAY_CODE);
    }


    /**
     * From API 26, the system extra names the package. On API 21 to 25, the settings screen reads
     * the "app_package" and "app_uid" extras instead. Older releases fall back to the app details
     * page. A missing target activity throws, and the catch absorbs it.
     */
    public void goToNotificationSettingPage() {
        try {
            Intent localIntent = new Intent();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                localIntent.putExtra("app_package", getActivity().getPackageName());
                localIntent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
            } else {
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            }
            startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == LOCATION_REQUEST_PERMISSION) {

                // An empty result array, which happens when the request is interrupted, counts as
                // a denial and shows the no-GPS layout.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (noGPSLayout.getVisibility() == View.VISIBLE) {
                        noGPSLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }

                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The exemption is asked only when the power manager reports it is not
                            // already granted. Below API 23 nothing is asked.
                            if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                                askIgnoreOptimization();
                            } else {
                                Log.i("BatteryOptimizations", "already ignored");
                            }
                        }
                    }
                    // Rebuilding the client makes onConnected run again now that permission
                    // exists, which starts location updates for the current status.
                    mGoogleApiClient.disconnect();
                    buildGoogleApiClient();
                } else {
                    handleNoLocationPermission("Location permission is required to continue using the app"); //if permission denied
                }
            } else if (requestCode == REQUEST_BATTERY_IGNORE_CODE) {
                Log.i("inside home", "REQUEST_BATTERY_IGNORE_CODE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the no-GPS layout is showing. It hides that layout and runs init; the content
     * layout's visibility is left as it is.
     */
    public void reloadFragment() {
        if (noGPSLayout.getVisibility() == View.VISIBLE) {
            noGPSLayout.setVisibility(View.GONE);
            init();
        }
    }

    /**
     * Drives MapView's lifecycle by hand: onCreate with the saved state, onResume, then
     * getMapAsync, which ends in onMapReady. Of the later lifecycle calls, only onLowMemory and
     * onDestroy are passed to the MapView, in those overrides.
     */
    public void loadMap() {
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.onEnterAmbient(null);
        mapView.getMapAsync(this);
    }

    /**
     * Disconnects the previous mGoogleApiClient and replaces it on every call. connect() is
     * asynchronous and ends in onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "buildGoogleApiClient");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Runs for each client that connects, so every rebuild re-chooses the source. Any non-Offline
     * status starts the service; Offline or no cached state starts the fragment's own fused
     * updates.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            Log.i(TAG, "inside onConnected");
            if (ApplicationClass.getInstance().getMobileState() != null) {
                if (!ApplicationClass.getInstance().getMobileState().getDriverStatus().equals("Offline")) {
                    Log.i(TAG, "inside onConnected online");
                    startLocationTrackingService(false);
                } else {
                    setUpOfflineLocationRequest();
                }
            } else {
                setUpOfflineLocationRequest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * The callback forwards each fused result to onLocationChanged on the main thread. Without
     * fine-location permission it returns before registering, leaving the flag false so a later
     * call retries. The client and callback are still replaced.
     */
    void setUpOfflineLocationRequest() {
        if (!isOfflineLocRequestSet) {
            Log.i(TAG, "inside setUpOfflineLocationRequest");
            offlineLocationRequest = new LocationRequest();
            offlineLocationRequest.setInterval(5 * 1000);
            offlineLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            offlineFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
            offlineLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    HomeFragment.this.onLocationChanged(locationResult.getLastLocation());
                }
            };
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            offlineFusedLocationClient.requestLocationUpdates(offlineLocationRequest, offlineLocationCallback,
                    Looper.getMainLooper());

            // Set only after registering, so a failed permission check never blocks a later
            // registration.
            isOfflineLocRequestSet = true;
        } else {
            Log.i(TAG, "isOfflineLocRequestSet set");
        }
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * A non-empty URL is loaded by Picasso with a circle crop. Otherwise the first letter of the
     * login name is shown. An empty name makes charAt throw, and the catch leaves the initials
     * view as it was.
     */
    void loadProfileImage(DriverProfile driverProfileData) {
        try {
            if (driverProfileData.getImageUrl() != null && !driverProfileData.getImageUrl().equals("")) {
                textProfileImage.setVisibility(View.GONE);
                profileImg.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(driverProfileData.getImageUrl()).transform(new CircleTransform()).into(profileImg);
            } else {
                String initial = String.valueOf(loginResponseData.getName().charAt(0));
                textProfileImage.setVisibility(View.VISIBLE);
                textProfileImage.setText(initial);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccessDriverProfile(DriverProfile response) {
        loadProfileImage(response);
    }

    @Override
    public void onFailureDriverProfile(String error) {
        try {
            // Uses the login response loaded in init; if init never ran, it is null and the catch
            // absorbs the throw.
            String initial = String.valueOf(loginResponseData.getName().charAt(0));
            textProfileImage.setVisibility(View.VISIBLE);
            textProfileImage.setText(initial);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On the first fix after a reset, it stores the fix and, if no car exists, adds the car at
     * zoom 17 facing the fix's bearing. Later fixes shift current into previous.
     * setUpLocationMarker then runs either way, but it draws only once a previous fix exists.
     */
    public void onNewLocation(Location location) {
        try {
            Log.i(TAG, "online loc:" + location);
            if (mCurrentLocation == null) {
                mCurrentLocation = location;
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                prevBearing = location.getBearing();
                if (googleMap != null) {
                    if (mCurrLocationMarker == null) {
                        Log.i(TAG, "inside mcurr null");
                        // Anchor 0.5, 0.5 centres the icon on the position, so rotation turns the
                        // car about its middle; flat keeps it turning with the map.
                        mCurrLocationMarker = googleMap.addMarker(new MarkerOptions().icon(bitmapDescriptorFromVector(carMarker)).position(latLng)
                                .anchor(0.5f, 0.5f).rotation(location.getBearing()).flat(true));

                        CameraPosition cameraPosition = CameraPosition.builder()
                                .zoom(17)
                                .bearing(location.getBearing())
                                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                                .build();
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                        googleMap.animateCamera(cameraUpdate);
                    }
                }
            } else {
                mPreviousLocation = mCurrentLocation;
                mCurrentLocation = location;
            }

            setUpLocationMarker(location, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Heading comes from the last two service fixes, not from Location.getBearing, so a car
     * standing still keeps its last computed heading. Without a previous fix, or without a map,
     * nothing changes.
     */
    void setUpLocationMarker(Location loc, boolean isRecenter) {
        try {
            if (loc != null) {
                if (mPreviousLocation != null) {
                    LatLng prevLatLng = new LatLng(mPreviousLocation.getLatitude(), mPreviousLocation.getLongitude());
                    LatLng currentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                    // computeHeading gives degrees clockwise from north in the range -180 to 180,
                    // and rotation and camera bearing accept that range. prevBearing is updated
                    // even when the fix below is filtered out.
                    double bearing = SphericalUtil.computeHeading(prevLatLng, currentLatLng);
                    prevBearing = bearing;
                    double distance = SphericalUtil.computeDistanceBetween(prevLatLng, currentLatLng);
                    Log.i("distance:", distance + "");
                    Log.i("accuracy:", loc.getAccuracy() + "");
                    Log.i("speed:", loc.getSpeed() + "");

                    if (googleMap != null) {

                        if (mCurrLocationMarker == null) {
                            Log.i(TAG, "inside not visible & null");
                            // Reached when the car was removed, for example by
                            // stopLocationService, so the next fix redraws it and centres the
                            // camera.
                            mCurrLocationMarker = googleMap.addMarker(new MarkerOptions().icon(bitmapDescriptorFromVector(carMarker)).position(currentLatLng)
                                    .rotation((float) bearing).flat(true));
                            animateCamera(bearing, currentLatLng);

                        } else {
                            if (isRecenter) {
                                mCurrLocationMarker.setRotation((float) bearing);
                                MarkerAnimation.animateMarkerToCurrentLocation(mCurrLocationMarker, currentLatLng, new LatLngInterpolator.Spherical());
                                animateCamera(bearing, currentLatLng);
                            } else {
                                // A routine fix moves the car only if it is accurate to 10 m, the
                                // speed is above 5 m/s, or it lies more than 10 m from the
                                // previous fix. For example, accuracy 15 m, speed 2 m/s and
                                // distance 4 m is skipped, while the same fix 12 m away is drawn.
                                if (loc.getAccuracy() <= 10.0f || loc.getSpeed() > 5.0f || distance > 10) {
                                    mCurrLocationMarker.setRotation((float) bearing);
                                    MarkerAnimation.animateMarkerToCurrentLocation(mCurrLocationMarker, currentLatLng, new LatLngInterpolator.Spherical());
                                    animateCamera(bearing, currentLatLng);
                                }
                            }
                        }
                    }
                }
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fix handler for the Offline source. It clears the service car, then adds or moves the
     * offline car, and the camera follows every fix with no accuracy filter. If no map exists yet,
     * it starts loading one, so later fixes can draw.
     */
    @Override
    public void onLocationChanged(Location location) {

        Log.i(TAG, "offline location:" + location);
        mOfflineLocation = location;
        try {
            if (googleMap != null) {

                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());


                // Removing the service car here keeps a single car on the map after the status
                // drops to Offline.
                removeOnlineCarMarker();

                if (mOfflineLocationMarker == null) {

                    mOfflineLocationMarker = googleMap.addMarker(new MarkerOptions().icon(bitmapDescriptorFromVector(carMarker)).position(latLng)
                            .anchor(0.5f, 0.5f).rotation(location.getBearing()).flat(true));

                    CameraPosition cameraPosition = CameraPosition.builder()
                            .zoom(17)
                            .bearing(location.getBearing())
                            .target(new LatLng(location.getLatitude(), location.getLongitude()))
                            .build();

                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    googleMap.animateCamera(cameraUpdate);

                } else {
                    // Location.getBearing is 0 when the fix carries no bearing, so a car with no
                    // bearing points north.
                    mOfflineLocationMarker.setRotation(location.getBearing());
                    MarkerAnimation.animateMarkerToCurrentLocation(mOfflineLocationMarker, latLng, new LatLngInterpolator.Spherical());
                    animateCamera(location.getBearing(), latLng);
                }

            }

            if (googleMap == null) {
                Log.i(TAG, "google map null");
                loadMap();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Each call resets the zoom to 17 and keeps tilt at 0, so any zoom the user set is lost on the
     * next followed fix. It throws if googleMap is null, and the catch absorbs that.
     */
    void animateCamera(double bearing, LatLng latLng) {
        try {
            CameraPosition.Builder builder = CameraPosition.builder();
            builder.zoom(17);
            builder.bearing((float) bearing);
            builder.target(latLng);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(builder.build());
            googleMap.animateCamera(cameraUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the drawable into an ARGB_8888 bitmap of its intrinsic size, because marker icons must
     * be bitmaps. A drawable with no intrinsic size reports -1, and createBitmap then throws to
     * the caller.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(mContext, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Only the Offline source is stopped here; the tracking service keeps running, and its fixes
     * are dropped by MessageHandler while paused. Nulling the client and clearing the flag make
     * onResume register again.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "inside onPause");
        isFragmentPaused = true;
        if (offlineFusedLocationClient != null) {
            offlineFusedLocationClient.removeLocationUpdates(offlineLocationCallback);
        }
        offlineFusedLocationClient = null;
        removeOfflineCarMarker();
        isOfflineLocRequestSet = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The map is destroyed and the reference dropped, so nothing draws after this; the
            // catch covers views that were never bound.
            if (mapView != null) {
                mapView.onDestroy();
            }
            stopLocationUpdates();
            stopChronometer();
            if (offlineFusedLocationClient != null) {
                offlineFusedLocationClient.removeLocationUpdates(offlineLocationCallback);
                isOfflineLocRequestSet = false;
            }
            googleMap = null;
            removeOnlineCarMarker();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Disconnects only the settings client; fused offline updates and the tracking service are not
     * touched here.
     */
    void stopLocationUpdates() {
        try {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When the tenant does not allow flag-down, the button keeps whatever visibility it already
     * had.
     */
    public void setFlagDownUI(boolean isShow) {
        if (ApplicationClass.getInstance().getMobileState().getTenantFlagDownConfig()) {
            if (isShow) {
                btnFlagDown.setVisibility(View.VISIBLE);
            } else {
                btnFlagDown.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The message argument is not shown; the no-GPS layout with its settings button replaces the
     * content.
     */
    public void handleNoLocationPermission(String message) {
        stopLocationUpdates();
        contentLayout.setVisibility(View.GONE);
        noGPSLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hands tracking to the service. It stops this fragment's fused updates, clears the flag so
     * Offline can register again, and removes the offline car. Then it starts the service with
     * action "start_service" and a Messenger over a new MessageHandler.
     */
    public void startLocationTrackingService(boolean isStartInit) {
        try {
            Log.i(TAG, "inside startLocationTrackingService");
            if (offlineFusedLocationClient != null) {
                Log.i(TAG, "remove offline loc update");
                offlineFusedLocationClient.removeLocationUpdates(offlineLocationCallback);
                isOfflineLocRequestSet = false;
            } else {
                Log.i(TAG, "remove offline loc null");
            }
            removeOfflineCarMarker();
            if (isStartInit) {
                init();
            }

            Intent mServiceIntent = new Intent(getActivity(), ApplicationService.class);
            // The handler is created on the calling thread's looper. This method is called from
            // main-thread callbacks, so messages are handled on the main thread.
            MessageHandler messageHandler = new MessageHandler();
            mServiceIntent.setAction("start_service");
            mServiceIntent.putExtra("handler", new Messenger(messageHandler));
            // From API 26, startForegroundService requires the service to call startForeground
            // shortly after it starts, or the system stops the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(mServiceIntent);
            } else {
                getActivity().startService(mServiceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so each instance holds this fragment and can update its views
     * directly.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    case LOCATION_CHANGED:
                        if (getActivity() != null) {
                            // A fix that arrives while the fragment is hidden or paused is
                            // dropped, not queued, so the car resumes from the next fix after
                            // onResume.
                            if (isVisible() && !isFragmentPaused) {
                                Location currentLocation = (Location) msg.obj;
                                onNewLocation(currentLocation);
                                chronometerLayout.setVisibility(View.VISIBLE);
                                chronometerLayout.setBackground(getResources().getDrawable(R.drawable.shadow_curved_layout_bg));
                            }
                        }

                        break;
                    // A status change pushed by the service resets the UI, stops the timer, and
                    // stops the service (which starts offline tracking), then tells the driver in
                    // a dialog.
                    case DRIVER_STATE_CHANGED:
                        if (getActivity() != null) {
                            String changedStatus = (String) msg.obj;
                            updateUIOnDriverStatusChange(changedStatus);
                            stopChronometer();
                            stopLocationService();

                            UIStyleUtils.showAlertDialog(getActivity(), getString(R.string.title_shift_close),
                                    "Your shift status has been changed to " + changedStatus,
                                    getString(R.string.title_ok), "", false);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Does nothing while a timer is already running, so repeated status callbacks never move the
     * base. From API 26 the string must carry an offset, for example Z or +05:30, or parsing
     * throws DateTimeParseException. That exception is not a ParseException, so it reaches the
     * caller, whose own catch absorbs it in both callers shown.
     */
    public void startChronometer(String shiftStart) {
        try {
            if (!isChronometerRunning) {

                Date date;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    OffsetDateTime offsetDateTime = OffsetDateTime.parse(shiftStart, DateTimeFormatter.ISO_DATE_TIME);
                    // Converting to the system zone and back keeps the same instant; only the zone
                    // used for display changes.
                    ZonedDateTime utcZonedTime = offsetDateTime.atZoneSameInstant(ZoneId.systemDefault());
                    LocalDateTime local = utcZonedTime.toLocalDateTime();
                    ZonedDateTime currentZonedTime = local.atZone(ZoneId.systemDefault());
                    date = Date.from(currentZonedTime.toInstant());
                } else {
                    // Below API 26 the shift start must match this pattern, with a literal trailing
                    // Z, and it is read as UTC. SimpleDateFormat reads the fraction as a count of
                    // milliseconds, so it is cut to its first three digits first.
                    SimpleDateFormat sdfUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
                    date = sdfUTC.parse(shiftStart.replaceFirst("(\\.\\d{3})\\d*", "$1"));
                }

                //-----convert date to local
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'");
                sdf.setTimeZone(TimeZone.getDefault());
                String localDate = sdf.format(date);
                Log.i("local date:", localDate);
                shiftStartDate = sdf.parse(localDate);

                long startTime = shiftStartDate.getTime();
                chronometer.setBase(startTime);
                chronometer.start();
                chronometer.setVisibility(View.VISIBLE);
                isChronometerRunning = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends "stop_service" through ContextCompat, which uses startService below API 26. It then
     * cancels the alarm by rebuilding a PendingIntent equal to the scheduled one, with the same
     * receiver, action and request code. Then it shows DISCONNECTED and starts offline tracking.
     */
    public void stopLocationService() {
        try {
            Intent mServiceIntent = new Intent(getActivity(), ApplicationService.class);
            mServiceIntent.setAction("stop_service");

            Log.i(TAG, "stop foreground service");
            ContextCompat.startForegroundService(getActivity(), mServiceIntent);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);
            alarmIntent.setAction("start location update");
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(getActivity(), ClassConstants.ALARM_INTENT_REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmPendingIntent != null && alarmManager != null) {
                alarmManager.cancel(alarmPendingIntent);
            }

            txtSocketStatus.setText("DISCONNECTED");
            txtSocketStatus.setTextColor(getResources().getColor(R.color.offline_status_color));
            chronometerLayout.setBackground(getResources().getDrawable(R.drawable.shift_timer_red_border));
            // Clearing the current fix makes the next service fix take the first-fix path in
            // onNewLocation, which redraws the car and the camera.
            mCurrentLocation = null;
            removeOnlineCarMarker();

            // Clearing the flag first forces a fresh registration even if offline updates were
            // already set up.
            isOfflineLocRequestSet = false;
            setUpOfflineLocationRequest();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a status string to the badge, Start button and flag-down button. A string matching none
     * of the four cases changes nothing. Offline leaves the badge image as it was and stops the
     * timer only if its layout is showing.
     */
    public void updateUIOnDriverStatusChange(String changedStatus) {
        try {
            if (changedStatus.equals("Available")) {
                chronometerStatusImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_online));
                textViewStart.setVisibility(View.GONE);
                if (ApplicationClass.getInstance().getMobileState().getTenantFlagDownConfig()) {
                    btnFlagDown.setVisibility(View.VISIBLE);
                } else {
                    btnFlagDown.setVisibility(View.GONE);
                }

            } else if (changedStatus.equals("OnBreak")) {
                chronometerStatusImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_onbreak));
                textViewStart.setVisibility(View.GONE);
                if (btnFlagDown.getVisibility() == View.VISIBLE) {
                    btnFlagDown.setVisibility(View.GONE);
                }

            } else if (changedStatus.equals("Offline")) {
                textViewStart.setVisibility(View.VISIBLE);
                if (btnFlagDown.getVisibility() == View.VISIBLE) {
                    btnFlagDown.setVisibility(View.GONE);
                }
                if (chronometerLayout.getVisibility() == View.VISIBLE) {
                    stopChronometer();
                }
            } else if (changedStatus.equals("OnJob") || changedStatus.equals("Clearing")) {
                chronometerStatusImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_online));
                textViewStart.setVisibility(View.GONE);
                btnFlagDown.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the whole timer block as well as the timer and clears the running flag, so the next
     * startChronometer sets a new base.
     */
    public void stopChronometer() {
        try {
            chronometer.stop();
            chronometerLayout.setVisibility(View.GONE);
            chronometer.setVisibility(View.GONE);
            isChronometerRunning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Nulling after remove lets the next fix add a new marker instead of moving a removed one.
     */
    void removeOnlineCarMarker() {
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
            mCurrLocationMarker = null;
        }
    }


    void removeOfflineCarMarker() {
        if (mOfflineLocationMarker != null) {
            mOfflineLocationMarker.remove();
            mOfflineLocationMarker = null;
        }
    }

    /**
     * Reuses the cached ride details when the id matches, choosing the flag-down or normal ride
     * screen. Otherwise it fetches the booking and lets onSuccessBookingDetails open the screen.
     * The presenter is created here if init never ran.
     */
    public void navigateToRideFlowPage(CurrentBooking currentBooking) {
        try {
            if(ApplicationClass.getInstance().getRideFlowDetails() != null) {
                if (ApplicationClass.getInstance().getRideFlowDetails().getId().equals(currentBooking.getId())) {
                    RideFlowDetails rideFlowDetails = ApplicationClass.getInstance().getRideFlowDetails();
                    if (rideFlowDetails.getFlagDown()) {
                        Intent intent = new Intent(getActivity(), FlagDownBookingRideFlowActivity.class);
                        // The flag-down screen gets only the as-directed flag and the token, not
                        // the full details, which it reads from the cache.
                        intent.putExtra("intent", rideFlowDetails.getAsDirected());
                        intent.putExtra("token", accessToken);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), RideFlowActivity.class);
                        intent.putExtra("bookings", rideFlowDetails);
                        startActivity(intent);
                    }

                }else {
                    Log.i(TAG,"inside other booking");
                    UIStyleUtils.getInstance().showProgressingView(getActivity());
                    if(bookingsAPIContract == null) {
                        bookingsAPIContract = new BookingsAPIPresenter(getActivity(),HomeFragment.this);
                    }
                    bookingsAPIContract.fetchBookingDetails(accessToken,currentBooking.getId());
                }
            }else{
                UIStyleUtils.getInstance().showProgressingView(getActivity());
                if(bookingsAPIContract == null) {
                    bookingsAPIContract = new BookingsAPIPresenter(getActivity(),HomeFragment.this);
                }
                bookingsAPIContract.fetchBookingDetails(accessToken,currentBooking.getId());
            }
        }catch (Exception e) {
            // Any failure here hides a progress view that may be showing and reports a generic
            // error.
            e.printStackTrace();
            UIStyleUtils.getInstance().hideProgressingView(getActivity());
            UIStyleUtils.showBannerToast(getActivity(), getString(R.string.common_error_message));
        }
    }

    /**
     * Reply to a status change from the Start button or the shift sheet; the screen shows the new
     * status at once. The stored login is read again for the token before the initial state is
     * requested. onSuccessInitialState then hides the progress view and, unless the driver is
     * Offline, starts the timer and the service.
     */
    @Override
    public void onSuccessDriverStateAPIResponse(String changedStatus) {
        try {
            Log.i(TAG, "onSuccessDriverStateAPIResponse");
            // Parsing the stored login again picks up a token that may have been refreshed since
            // init.
            String loginResponse = mPreferencesRepository.getStringValue("login_response");
            loginResponseData = gson.fromJson(loginResponse, LoginResponse.class);
            accessToken = loginResponseData.getAccessToken();
            commonContract.getInitialState(accessToken);

            updateUIOnDriverStatusChange(changedStatus);

            // For Offline there is no later step that starts anything, so the service is stopped
            // at once and offline tracking takes over.
            if (changedStatus.equals("Offline")) {
                stopLocationService();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress view from the Start button is hidden, and the status string goes into the
     * banner text.
     */
    @Override
    public void onFailureDriverStateAPIResponse(String status) {
        ApplicationClass.getInstance().getUtilsClassInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(mContext, "Error updating driver status to " + status);
    }

    @Override
    public void onBookingStatusSuccess(String changedStatus) {

    }

    @Override
    public void onBookingStatusFailure(String errorMessage) {

    }


    /**
     * startChronometer runs before the status is checked, for every status whose body has a
     * current shift. A null body or shift throws, and the catch leaves the progress view hidden
     * and nothing else changed.
     */
    @Override
    public void onSuccessInitialState(Response<MobileState> response) {
        try {
            ApplicationClass.getInstance().getUtilsClassInstance().hideProgressingView(getActivity());
            String time = response.body().getCurrentShift().getShiftStart();
            Log.i(TAG, "shiftStart:" + time);

            startChronometer(time);

            // The second and third tests cannot fail when the first passes, so the branch is taken
            // exactly when the status is Offline. Every other status may show flag-down and starts
            // the service with a fresh init.
            if (response.body().getDriverStatus().equals("Offline") && !response.body().getDriverStatus().equals("OnJob") && !response.body().getDriverStatus().equals("Clearing")) {
                btnFlagDown.setVisibility(View.GONE);
            } else {
                if (response.body().getTenantFlagDownConfig()) {
                    btnFlagDown.setVisibility(View.VISIBLE);
                }
                Log.i(TAG, "from inside onSuccessInitialState");
                startLocationTrackingService(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailureInitialState() {
        ApplicationClass.getInstance().getUtilsClassInstance().hideProgressingView(getActivity());
    }

    @Override
    public void onCanDriverStart(boolean canStart) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    /**
     * Idle and cancel end a gesture, so later camera moves made by code no longer snap back to the
     * car.
     */
    @Override
    public void onCameraIdle() {
        isMapUserGestured = false;
    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public void onCameraMoveCanceled() {
        isMapUserGestured = false;
    }

    /**
     * Only moves started by a user gesture set the flag. Moves from animateCamera report a
     * different reason and leave it false, so they do not retrigger the snap-back.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            isMapUserGestured = true;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the low-memory signal to MapView, which needs it forwarded by hand.
        mapView.onLowMemory();
    }

    public void SetProfileData(Response<MobileState> response) {

    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingsResponse) {

    }

    @Override
    public void onAddExpense(String message) {

    }

    @Override
    public void onRatingPassenger(boolean isRated) {

    }

    @Override
    public void onUpdateDriverData(String message) {

    }

    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions response) {

    }

    /**
     * Clears any progress view left up by a pending fetch and shows the given error text as a
     * banner.
     */
    @Override
    public void onFailureAPICall(String errorMessage) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(getActivity(), errorMessage);
    }

    @Override
    public void onGooglePredictionsFailure(String message) {

    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding response) {

    }

    @Override
    public void onDriverAcknowledge(String message) {

    }

    /**
     * Copies the fetched booking into RideFlowDetails and caches it in ApplicationClass, so the
     * next navigateToRideFlowPage call for the same id opens the screen without fetching. A null
     * booking only hides the progress view.
     */
    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        if(bookingDetails != null) {
            try {
                RideFlowDetails rideFlowDetails = new RideFlowDetails();
                rideFlowDetails.setId(bookingDetails.getId());
                rideFlowDetails.setActualCost(bookingDetails.getActualCost());
                rideFlowDetails.setAsDirected(bookingDetails.getAsDirected());
                rideFlowDetails.setBookedDateTime(bookingDetails.getBookedDateTime());
                rideFlowDetails.setBookingStatus(bookingDetails.getBookingStatus());
                rideFlowDetails.setBookingStops(bookingDetails.getBookingStops());
                rideFlowDetails.setDriverNotes(bookingDetails.getDriverNotes());
                rideFlowDetails.setDriverCommission(bookingDetails.getDriverCommission());
                rideFlowDetails.setEstimatedDistance(bookingDetails.getEstimatedDistance());
                rideFlowDetails.setPaymentMethod(bookingDetails.getPaymentMethod());
                rideFlowDetails.setFlightInfo(bookingDetails.getFlightInfo());
                rideFlowDetails.setImageUrl(bookingDetails.getImageUrl());
                rideFlowDetails.setJobClearDateTime(bookingDetails.getJobClearDateTime());
                rideFlowDetails.setLocalId(bookingDetails.getLocalId());
                rideFlowDetails.setPassengerNotificationPhone(bookingDetails.getPassengerNotificationPhone());
                rideFlowDetails.setNextStop(bookingDetails.getNextStop());
                rideFlowDetails.setTenantId(bookingDetails.getTenantId());
                rideFlowDetails.setSignatureRequired(bookingDetails.getSignatureRequired());
                rideFlowDetails.setPassengerSignatureImageUrl(bookingDetails.getPassengerSignatureImageUrl());
                rideFlowDetails.setPassenger(bookingDetails.getPassenger());
                rideFlowDetails.setFlagDown(bookingDetails.getFlagDown());

                //---maintaining current bookings details------------
                ApplicationClass.getInstance().setRideFlowDetails(rideFlowDetails);
                // Same split as in navigateToRideFlowPage: flag-down bookings go to their own
                // screen with the as-directed flag and token, and others go to the ride screen
                // with the full details.
                if (bookingDetails.getFlagDown()) {
                    Intent intent = new Intent(getActivity(), FlagDownBookingRideFlowActivity.class);
                    intent.putExtra("intent", rideFlowDetails.getAsDirected());
                    intent.putExtra("token", accessToken);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), RideFlowActivity.class);
                    intent.putExtra("bookings", rideFlowDetails);
                    startActivity(intent);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccessUpdateVehicles(String message) {

    }

    @Override
    public void onSuccessGetVehicles(List<DriverVehicle> vehicleDetails) {

    }

    @Override
    public void onFailureDriverVehicles(String message) {

    }

    @Override
    public void onFlagDownBookingCreated(String message) {

    }

    @Override
    public void onFlagDownBookingUpdate(String message) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {

    }

    @Override
    public void onFlagDownBookingFailure(String message) {

    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> response) {

    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> response) {

    }

    @Override
    public void onSuccessCardAction(String message) {

    }

    @Override
    public void onSuccessPaymentCardAdd(PaymentCardsResponse paymentCard) {

    }

    @Override
    public void onSuccessGetPaymentCard(List<PaymentCardsResponse> response) {

    }

    @Override
    public void onFailurePaymentCard(String errorMessage) {

    }

    @Override
    public void onBookingOfferActionSuccess(String message) {

    }

    @Override
    public void onBookingOfferActionFailure(String message, String bookingOfferId) {

    }

    @Override
    public void onSignatureUpload(String message) {

    }

    @Override
    public void onGetDriverPaymentSuccess(List<DriverPayment> response) {

    }

    @Override
    public void onDriverPaymentsFailure(String message) {

    }

    @Override
    public void onPDFLoaded(String filePath) {

    }

    @Override
    public void onPDFFailure(String errorMessage) {

    }
}
