/*
 * Drives MainActivity and its HomeFragment under Robolectric against a MockWebServer whose
 * dispatcher answers by request path from replies, falling back to 404, and logs every request
 * into asked. Each test seeds the app's MobileState, launches the activity, then checks view
 * visibility, the timer text, the status icon, started services and activities, toasts, dialogs
 * and alarms. Replies are put before the tap or launch that triggers the requests, and
 * TestSupport.waitFor covers the asynchronous network replies. Covered areas are the shift-state
 * display, the timer, the car-marker choice, going online, on break and offline, the tracking
 * service, the avatar, flag-down, resuming a current booking, and the location and notification
 * notices.
 */
package com.caltelin.driverapp.common;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.caltelin.TestSupport.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltelin.ApplicationClass;
import com.caltelin.TestSupport;
import com.caltelin.driverapp.bookings.activities.FlagDownBookingActivity;
import com.caltelin.driverapp.bookings.activities.FlagDownBookingRideFlowActivity;
import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.ActionMenuActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.NoNetworkActivity;
import com.caltelin.driverapp.common.constants.ClassConstants;
import com.caltelin.driverapp.common.fragments.HomeFragment;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.services.ApplicationService;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.google.gson.Gson;
import com.net.android.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * JSON fragment, leading comma included, that appends a shift started 62 minutes ago, so a
     * running timer reads 01:02:ss.
     */
    final String shift = ",\"currentShift\":{\"shiftStart\":\"" + TestSupport.utc(-62) + "\"}";
    /**
     * Concurrent map because the dispatcher reads it on the server's thread while the test thread
     * puts replies.
     */
    final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    /**
     * Each entry is "METHOD path body"; a GET has an empty body, so its entry ends with a space.
     */
    final List<String> asked = new CopyOnWriteArrayList<>();
    MockWebServer server;
    ApplicationClass app;
    Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Reading the body here consumes it, so entries in asked are the only record of
                // what was sent.
                asked.add(request.getMethod() + " " + request.getPath() + " " + request.getBody().readUtf8());
                // Unknown paths get a 404 with "{}".
                return replies.getOrDefault(request.getPath(), json(404, "{}"));
            }
        });
        app = ApplicationClass.getInstance();
        // Each test starts with a valid login for tok1 and a stored profile; the avatar test
        // clears the profile so that the screen fetches one.
        TestSupport.storeLogin("tok1", TestSupport.utc(60));
        app.setDriverProfile(gson.fromJson("{\"name\":\"Alex Morgan\"}", DriverProfile.class));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static String state(String status, boolean flagDown, String more) {
        // For example, state("Offline", true, "") gives
        // {"driverStatus":"Offline","tenantFlagDownConfig":true}.
        return "{\"driverStatus\":\"" + status + "\",\"tenantFlagDownConfig\":" + flagDown + more + "}";
    }

    MainActivity launch(String state) {
        // The state is stored before the launch, because the screen reads it while starting up.
        app.setMobileState(gson.fromJson(state, MobileState.class));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Tells the views the window is shown, as Android does (Robolectric does not): a started timer ticks. */
    static String timer(Activity activity) {
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(VISIBLE);
        return text(activity, R.id.chronometer);
    }

    static int icon(Activity activity) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, compared against
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.status_symbol_img)).getDrawable()).getCreatedFromResId();
    }

    static void opened(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Taps Start, the server agreeing; returns the intent that started the tracking service. */
    Intent goOnline(MainActivity activity) throws Exception {
        // Both replies are set before the tap: the status PUT is answered first, then the state
        // GET that follows it.
        replies.put("/api/driver/status", json(200, state("Available", true, shift)));
        replies.put("/api/mobile/state", json(200, state("Available", true, shift)));
        activity.findViewById(R.id.textView_start).performClick();
        // Waits for the asynchronous replies; getNextStartedService then consumes the intent, so
        // later checks see only newer ones.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void resumeShowsTheStoredShiftState() {
        // A fresh activity is built for each status; Offline gets no shift because no timer runs.
        for (String status : new String[]{"Offline", "Available", "OnJob", "Clearing", "OnBreak"}) {
            MainActivity activity = launch(state(status, true, status.equals("Offline") ? "" : shift));
            boolean offline = status.equals("Offline");
            // The status is the assertion message, so a failure names the case.
            assertEquals(status, offline ? VISIBLE : GONE, shown(activity, R.id.textView_start));
            // Flag-down is shown only for Available; every case here has tenantFlagDownConfig
            // true.
            assertEquals(status, status.equals("Available") ? VISIBLE : GONE, shown(activity, R.id.btn_flagDown));
            if (!offline) {
                // 62 minutes since shiftStart gives the "01:02:" prefix for every non-offline
                // status.
                assertTrue(status, timer(activity).startsWith("01:02:"));
                assertEquals(status, status.equals("OnBreak") ? R.drawable.ic_status_onbreak : R.drawable.ic_status_online, icon(activity));
            }
        }
    }

    @Test
    public void shiftStartWithSevenFractionDigitsTimesTheShiftBelowApi26() {
        MainActivity activity = launch(state("Offline", true, ""));
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // Fakes SDK_INT as 25 so the pre-26 parsing path runs; finally restores the real level
        // even if startChronometer throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            // Turns a time ending in "Z" into one ending in ".5000000Z", seven fraction digits.
            home.startChronometer(TestSupport.utc(-62).replace("Z", ".5000000Z"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
        activity.findViewById(R.id.chronometer_layout).setVisibility(VISIBLE); // as the first fix does
        // The regex accepts minute 01 or 02.
        assertTrue(timer(activity), timer(activity).matches("01:0[12]:.."));
    }

    @Test
    public void carMarkerFollowsTheSystemDarkModeByDefault() {
        HomeFragment home = (HomeFragment) launch(state("Offline", true, "")).getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // carMarker is private, so it is read by reflection.
        assertEquals(R.mipmap.ic_car_marker, (int) ReflectionHelpers.getField(home, "carMarker"));
        // The night qualifier affects only screens created afterwards, hence the relaunch.
        RuntimeEnvironment.setQualifiers("+night");
        home = (HomeFragment) launch(state("Offline", true, "")).getSupportFragmentManager().findFragmentByTag("HomeFragment");
        assertEquals(R.mipmap.ic_car_marker_dark, (int) ReflectionHelpers.getField(home, "carMarker"));
    }

    @Test
    public void startGoesOnlineAndStartsTrackingOrShowsTheError() throws Exception {
        MainActivity activity = launch(state("Offline", true, ""));
        // A failing status PUT must toast the error and leave Start visible.
        replies.put("/api/driver/status", json(500, "{\"message\":\"down\"}"));
        activity.findViewById(R.id.textView_start).performClick();
        TestSupport.waitFor(() -> "Error updating driver status to Available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(VISIBLE, shown(activity, R.id.textView_start));

        Intent service = goOnline(activity);
        opened(ApplicationService.class, service);
        assertEquals("start_service", service.getAction());
        assertTrue(service.getParcelableExtra("handler") instanceof Messenger);
        // The last two requests are the status PUT and then the state GET, in that order.
        assertEquals("PUT /api/driver/status {\"Status\":\"Available\"}", asked.get(asked.size() - 2));
        assertEquals("GET /api/mobile/state ", asked.get(asked.size() - 1));
        assertEquals(GONE, shown(activity, R.id.textView_start));
        assertEquals(VISIBLE, shown(activity, R.id.btn_flagDown));
    }

    @Test
    public void trackingServiceReportsFixesAndAServerSideOffline() throws Exception {
        MainActivity activity = launch(state("Offline", true, ""));
        Intent start = goOnline(activity);
        // Permission is granted before the service is created and started with the intent from
        // goOnline.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        ServiceController<ApplicationService> controller = Robolectric.buildService(ApplicationService.class, start).create().startCommand(0, 1);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Idling the main looper delivers the simulated fix, and its latitude becomes the app's
        // stored location.
        shadowOf(locationManager).simulateLocation(fix(51.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51.5, app.getLocation().getLatitude(), 0);
        View timerLayout = activity.findViewById(R.id.chronometer_layout);
        assertEquals(VISIBLE, timerLayout.getVisibility());
        assertTrue(timer(activity).startsWith("01:02:"));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The service schedules an alarm whose PendingIntent carries ALARM_INTENT_REQUEST_CODE and
        // the "start location update" action.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(ClassConstants.ALARM_INTENT_REQUEST_CODE, shadowOf(alarm.operation).getRequestCode());
        assertEquals("start location update", shadowOf(alarm.operation).getSavedIntent().getAction());
        // The next state poll says Offline; firing the alarm starts the service with that action,
        // fed to the controller as start id 2.
        replies.put("/api/mobile/state", json(200, state("Offline", true, "")));
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals("start location update", check.getAction());
        controller.withIntent(check).startCommand(0, 2);
        TestSupport.waitFor(() -> "DISCONNECTED".equals(text(activity, R.id.txt_status)));

        // A server-side Offline must show this dialog, hide the timer, show Start, cancel every
        // alarm and send stop_service.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your shift status has been changed to Offline", shadowOf(dialog).getMessage().toString());
        assertEquals(GONE, timerLayout.getVisibility());
        assertEquals(VISIBLE, shown(activity, R.id.textView_start));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("stop_service", stop.getAction());
        controller.withIntent(stop).startCommand(0, 3);
        // After stop_service the service stops itself, so a later fix at 52.0 leaves the stored
        // latitude at 51.5.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        shadowOf(locationManager).simulateLocation(fix(52.0));
        assertEquals(51.5, app.getLocation().getLatitude(), 0);
    }

    static Location fix(double latitude) {
        // Only latitude is set; every other field keeps its default.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        return location;
    }

    @Test
    public void shiftSheetTakesABreakThenGoesOffline() throws Exception {
        MainActivity activity = launch(state("Available", true, shift));
        // Both replies report OnBreak, so after the tap the icon switches to the break drawable.
        replies.put("/api/driver/status", json(200, state("OnBreak", true, shift)));
        replies.put("/api/mobile/state", json(200, state("OnBreak", true, shift)));
        TextView takeBreak = openSheet(activity).findViewById(R.id.txt_shift_break);
        assertEquals("Take a break", takeBreak.getText().toString());
        takeBreak.performClick();
        // Taking a break also starts the service with start_service.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("start_service", shadowOf(app).getNextStartedService().getAction());
        assertTrue(asked.contains("PUT /api/driver/status {\"Status\":\"OnBreak\"}"));
        assertEquals(R.drawable.ic_status_onbreak, icon(activity));

        // The replies are swapped to Offline before the sheet is reopened.
        replies.put("/api/driver/status", json(200, state("Offline", true, "")));
        replies.put("/api/mobile/state", json(200, state("Offline", true, "")));
        Dialog sheet = openSheet(activity);
        // While on break, the same sheet entry reads "Back online".
        assertEquals("Back online", ((TextView) sheet.findViewById(R.id.txt_shift_break)).getText().toString());
        sheet.findViewById(R.id.txt_shift_offline).performClick();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("stop_service", shadowOf(app).getNextStartedService().getAction());
        assertTrue(asked.contains("PUT /api/driver/status {\"Status\":\"Offline\"}"));
        assertEquals("DISCONNECTED", text(activity, R.id.txt_status));
        assertEquals(VISIBLE, shown(activity, R.id.textView_start));
    }

    static Dialog openSheet(MainActivity activity) {
        // The sheet opens from a tap on the timer layout and is taken as Robolectric's latest
        // dialog.
        activity.findViewById(R.id.chronometer_layout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    @Test
    public void avatarShowsPhotoOrInitialAndOpensTheMenu() throws Exception {
        // A null profile makes the launch fetch one; the photo request then appears in asked.
        app.setDriverProfile(null);
        String photo = "http://localhost:8090/files/alex.png";
        replies.put("/api/driver/profile", json(200, "{\"name\":\"Alex Morgan\",\"imageUrl\":\"" + photo + "\"}"));
        MainActivity activity = launch(state("Offline", true, ""));
        TestSupport.waitFor(() -> asked.contains("GET /files/alex.png "));
        // The profile fetch is the first request the screen makes.
        assertEquals("GET /api/driver/profile ", asked.get(0));
        assertEquals(VISIBLE, shown(activity, R.id.imageView_avatar));
        assertEquals(GONE, shown(activity, R.id.textView_profileImg));
        assertEquals(photo, app.getDriverProfile().getImageUrl());

        activity.findViewById(R.id.imageView_avatar).performClick();
        Intent menu = shadowOf(activity).getNextStartedActivity();
        opened(ActionMenuActivity.class, menu);
        // Opening the menu finishes MainActivity, and Home in the menu starts it again.
        assertTrue(activity.isFinishing());
        ActionMenuActivity menuActivity = Robolectric.buildActivity(ActionMenuActivity.class, menu).setup().get();
        menuActivity.findViewById(R.id.txt_menu_home).performClick();
        opened(MainActivity.class, shadowOf(menuActivity).getNextStartedActivity());

        // An empty imageUrl shows the name's first letter and makes no request, so asked does not
        // grow.
        app.setDriverProfile(gson.fromJson("{\"name\":\"Alex Morgan\",\"imageUrl\":\"\"}", DriverProfile.class));
        int requests = asked.size();
        MainActivity again = launch(state("Offline", true, ""));
        assertEquals("A", text(again, R.id.textView_profileImg));
        assertEquals(requests, asked.size());
    }

    @Test
    public void flagDownOpensItsScreenAndNoInternetOpensTheNotice() {
        MainActivity activity = launch(state("Available", true, shift));
        activity.findViewById(R.id.btn_flagDown).performClick();
        opened(FlagDownBookingActivity.class, shadowOf(activity).getNextStartedActivity());

        // A null active network makes the launch open NoNetworkActivity.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity offline = launch(state("Available", true, shift));
        opened(NoNetworkActivity.class, shadowOf(offline).getNextStartedActivity());
        assertEquals(VISIBLE, shown(offline, R.id.txt_no_internet_msg));
    }

    @Test
    public void currentBookingResumesTheRideFetchingDetailsWhenNotCached() throws Exception {
        String current = state("OnJob", true, shift + ",\"currentBooking\":{\"id\":\"b1\",\"bookingStatus\":\"OnJob\"}");
        // Cached details for another booking id force a fetch of b1 at launch.
        app.setRideFlowDetails(gson.fromJson("{\"id\":\"b0\"}", RideFlowDetails.class));
        replies.put("/api/bookings/b1", json(200, "{\"id\":\"b1\",\"flagDown\":true,\"asDirected\":true}"));
        MainActivity activity = launch(current);
        // The booking fetch is asynchronous, so the test waits for the started activity.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent flagDownRide = shadowOf(activity).getNextStartedActivity();
        opened(FlagDownBookingRideFlowActivity.class, flagDownRide);
        // The ride screen gets the "intent" flag and the stored login token as extras.
        assertTrue(flagDownRide.getBooleanExtra("intent", false));
        assertEquals("tok1", flagDownRide.getStringExtra("token"));

        // The cached details now belong to b1; with flagDown false, RideFlowActivity opens with no
        // new request.
        app.getRideFlowDetails().setFlagDown(false);
        int requests = asked.size();
        MainActivity again = launch(current);
        Intent ride = shadowOf(again).getNextStartedActivity();
        opened(RideFlowActivity.class, ride);
        assertEquals("b1", ((RideFlowDetails) ride.getSerializableExtra("bookings")).getId());
        assertEquals(requests, asked.size());
    }

    @Test
    public void locationAndNotificationNoticesFollowSettingsAndPermission() {
        MainActivity activity = launch(state("Offline", true, ""));
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Location is granted but notifications are off, so the notifications notice replaces the
        // content.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        home.checkLocationPermission(false);
        assertEquals(VISIBLE, shown(activity, R.id.notifications_off_layout));
        assertEquals(GONE, shown(activity, R.id.content_layout));
        activity.findViewById(R.id.img_back_from_notification).performClick();
        assertEquals(GONE, shown(activity, R.id.notifications_off_layout));
        assertEquals(VISIBLE, shown(activity, R.id.content_layout));

        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        home.checkLocationPermission(false);
        // The code of the latest permission request is replayed with a denial, which must show the
        // GPS notice.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(VISIBLE, shown(activity, R.id.no_gps_layout));
        assertEquals(GONE, shown(activity, R.id.content_layout));

        // Result code 199 with RESULT_OK hides the GPS notice; RESULT_CANCELED shows it again.
        shadowOf(activity).callOnActivityResult(199, Activity.RESULT_OK, null);
        assertEquals(GONE, shown(activity, R.id.no_gps_layout));
        shadowOf(activity).callOnActivityResult(199, Activity.RESULT_CANCELED, null);
        assertEquals(VISIBLE, shown(activity, R.id.no_gps_layout));
    }
}
