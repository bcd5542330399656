package com.caltelin.driverapp.bookings;

import static com.caltelin.TestSupport.json;
import static com.caltelin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.caltelin.ApplicationClass;
import com.caltelin.TestSupport;
import com.caltelin.driverapp.bookings.activities.BookingDetailsActivity;
import com.caltelin.driverapp.bookings.activities.FlagDownBookingActivity;
import com.caltelin.driverapp.bookings.activities.FlagDownBookingRideFlowActivity;
import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.bookings.fragments.RatePassengerFragment;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.models.CurrentBooking;
import com.caltelin.driverapp.common.models.MobileState;
import com.net.android.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Tests the ride-flow screens against MockWebServer, with replies queued in request order and a
 * stored login token tok1. It covers the payment section for cash and other methods, and signature
 * capture and upload, including after the activity is recreated. It also covers rating the
 * passenger to end the ride and return home, opening the ride summary, and the flag-down path.
 * That path creates a ride from the current location and then completes it to reveal the fare. The
 * helpers build a minimal ride with id B1 and drive the signature sheet, which lives in the child
 * fragment manager of the fragment in fragment_container.
 */
@RunWith(RobolectricTestRunner.class)
public class RideFlowTest {

    MockWebServer server;
    ApplicationClass app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = ApplicationClass.getInstance();
        TestSupport.storeLogin("tok1", TestSupport.utc(60));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static RideFlowDetails ride(String method, boolean signatureRequired) {
        RideFlowDetails ride = new RideFlowDetails();
        ride.setId("B1");
        ride.setPaymentMethod(method);
        // An actual cost of 12.5 is what a cash ride shows as £12.50 to collect.
        ride.setActualCost(12.5);
        ride.setSignatureRequired(signatureRequired);
        return ride;
    }

    /** Opens the ride flow as Home does. */
    RideFlowActivity start(RideFlowDetails ride) {
        Intent intent = new Intent(app, RideFlowActivity.class).putExtra("bookings", ride);
        // setup runs create, start and resume, so the first step is in place when this returns.
        return Robolectric.buildActivity(RideFlowActivity.class, intent).setup().get();
    }

    static String text(AppCompatActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int shown(AppCompatActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static Fragment current(AppCompatActivity a) {
        // Ride-flow steps are fragments in this container, and null means none has been added.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens the sheet, draws a stroke and submits it. */
    static void signAndSubmit(RideFlowActivity activity) {
        activity.findViewById(R.id.floating_btn_add_signature).performClick();
        // Idling lets the sheet's transaction commit before drawAndSubmit looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        drawAndSubmit(activity);
    }

    /** Draws a stroke on the open sheet and submits it. */
    static void drawAndSubmit(RideFlowActivity activity) {
        // The current fragment adds the sheet, so it is found in that fragment's child manager,
        // not the activity's.
        View sheet = current(activity).getChildFragmentManager().findFragmentByTag("SignatureBottomSheet").getView();
        View submit = sheet.findViewById(R.id.btnSubmit);
        assertFalse(submit.isEnabled());
        View pad = ((ViewGroup) sheet.findViewById(R.id.signature_view_layout)).getChildAt(0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // x is 20 + 30 × the action code, so DOWN 0 gives 20, MOVE 2 gives 80 and UP 1 gives
            // 50, all at y 40.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20 + 30 * action, 40, 0));
        }
        assertTrue(submit.isEnabled());
        submit.performClick();
    }

    @Test
    public void cashRideShowsTheAmountToCollect() {
        RideFlowActivity activity = start(ride("Cash", false));
        assertEquals("Please Collect", text(activity, R.id.lbl_payment_mode));
        assertEquals("£12.50", text(activity, R.id.txt_payment_mode));
    }

    @Test
    public void otherPaymentMethodsShowTheMethod() {
        // Each pair is the method sent and the text expected: onaccount is shown as OnAccount, and
        // Card and Invoice pass through unchanged.
        for (String[] c : new String[][]{{"Card", "Card"}, {"onaccount", "OnAccount"}, {"Invoice", "Invoice"}}) {
            RideFlowActivity activity = start(ride(c[0], false));
            assertEquals("Payment Method", text(activity, R.id.lbl_payment_mode));
            assertEquals(c[1], text(activity, R.id.txt_payment_mode));
        }
    }

    @Test
    public void drawnSignatureIsUploadedAndShown() throws Exception {
        server.enqueue(json(200, "{\"url\":\"http://localhost:8090/files/s1.png\"}"));
        RideFlowActivity activity = start(ride("Card", true));
        // Before signing, the add section is visible and the image section hidden.
        assertEquals(View.VISIBLE, shown(activity, R.id.add_sign_layout));
        assertEquals(View.GONE, shown(activity, R.id.signature_img_layout));

        signAndSubmit(activity);
        waitFor(() -> shown(activity, R.id.signature_img_layout) == View.VISIBLE);
        RecordedRequest upload = server.takeRequest();
        assertEquals("/api/bookings/B1/signature", upload.getPath());
        assertEquals("Bearer tok1", upload.getHeader("Authorization"));
        String body = upload.getBody().readUtf8();
        // The image travels as a multipart part named file, with filename signature.png and type
        // image/png.
        assertTrue(body.contains("name=\"file\"; filename=\"signature.png\"") && body.contains("Content-Type: image/png"));
    }

    @Test
    public void signatureSheetOpenWhenTheScreenIsRecreatedStillUploads() throws Exception {
        server.enqueue(json(200, "{\"url\":\"http://localhost:8090/files/s1.png\"}"));
        Intent intent = new Intent(app, RideFlowActivity.class).putExtra("bookings", ride("Card", true));
        // The controller is kept so the same activity can be recreated while the sheet is open.
        ActivityController<RideFlowActivity> controller = Robolectric.buildActivity(RideFlowActivity.class, intent).setup();
        controller.get().findViewById(R.id.floating_btn_add_signature).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity. The restored sheet must work with the new
        // activity for the upload and display below to succeed.
        RideFlowActivity activity = controller.recreate().get();
        drawAndSubmit(activity);
        waitFor(() -> shown(activity, R.id.signature_img_layout) == View.VISIBLE);
        assertEquals("/api/bookings/B1/signature", server.takeRequest().getPath());
    }

    @Test
    public void signatureSectionFollowsTheRideAndFailedUploadIsReported() throws Exception {
        RideFlowDetails stored = ride("Card", true);
        stored.setPassengerSignatureImageUrl("file:///stored/s0.png");
        RideFlowActivity signed = start(stored);
        // A ride that already has a signature URL shows it and hides the add section.
        assertEquals(View.VISIBLE, shown(signed, R.id.signature_img_layout));
        assertEquals(View.VISIBLE, shown(signed, R.id.lbl_customer_sign));
        assertEquals(View.GONE, shown(signed, R.id.add_sign_layout));

        RideFlowActivity notRequired = start(ride("Card", false));
        // When no signature is required, both the pad layout and the signature info are hidden.
        assertEquals(View.GONE, shown(notRequired, R.id.signature_view_layout));
        assertEquals(View.GONE, shown(notRequired, R.id.signature_info_layout));

        server.enqueue(json(500, "{\"message\":\"Upload failed\"}"));
        RideFlowActivity failing = start(ride("Card", true));
        signAndSubmit(failing);
        // A 500 reply reports Error: plus the server message and keeps the image hidden.
        waitFor(() -> "Error: Upload failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, shown(failing, R.id.signature_img_layout));
    }

    @Test
    public void ratingThePassengerEndsTheRideAndOpensHome() throws Exception {
        RideFlowDetails ride = ride("Cash", false);
        // The shared ride details and a current booking are both set so the test can check that
        // both are cleared.
        app.setRideFlowDetails(ride);
        MobileState state = new MobileState();
        state.setCurrentBooking(new CurrentBooking());
        app.setMobileState(state);
        server.enqueue(json(200, "{\"message\":\"Saved\"}"));
        RideFlowActivity activity = start(ride);

        // Proceed replaces the container's content with the rating fragment, which receives the
        // ride under the bookings argument.
        activity.findViewById(R.id.btnProceed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment rate = current(activity);
        assertTrue(rate instanceof RatePassengerFragment);
        assertEquals("B1", ((RideFlowDetails) rate.getArguments().getSerializable("bookings")).getId());

        ((RatingBar) activity.findViewById(R.id.rating_bar_passenger)).setRating(4);
        // Submitting a rating of 4 posts to the rating endpoint and finishes the activity.
        activity.findViewById(R.id.btn_submit_rating).performClick();
        waitFor(activity::isFinishing);
        RecordedRequest rating = server.takeRequest();
        assertEquals("/api/bookings/B1/rating", rating.getPath());
        assertEquals("Bearer tok1", rating.getHeader("Authorization"));
        String body = rating.getBody().readUtf8();
        // No comment was typed, so an empty string is sent.
        assertTrue(body.contains("\"Rating\":4") && body.contains("\"Comment\":\"\""));
        assertNull(app.getRideFlowDetails());
        assertNull(state.getCurrentBooking());
        Intent home = shadowOf(activity).getNextStartedActivity();
        // A successful rating clears the stored ride and current booking and starts the main
        // screen.
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void missingOrFailedRatingKeepsTheRide() throws Exception {
        app.setRideFlowDetails(ride("Cash", false));
        RideFlowActivity activity = start(app.getRideFlowDetails());
        activity.findViewById(R.id.btnProceed).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Without a rating the submit is refused locally and the server receives nothing.
        activity.findViewById(R.id.btn_submit_rating).performClick();
        assertEquals(activity.getString(R.string.error_no_rating), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        server.enqueue(json(500, "{\"message\":\"Server error\"}"));
        ((RatingBar) activity.findViewById(R.id.rating_bar_passenger)).setRating(2);
        activity.findViewById(R.id.btn_submit_rating).performClick();
        String error = activity.getString(R.string.common_error_message);
        // A 500 shows the common error string, not the server's message.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // After the failure the stored ride is kept, so the driver can retry.
        assertEquals("B1", app.getRideFlowDetails().getId());
    }

    @Test
    public void seeRideSummaryOpensBookingDetailsOfThisRide() {
        RideFlowActivity activity = start(ride("Cash", false));
        activity.findViewById(R.id.see_ride_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookingDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B1", ((RideFlowDetails) next.getSerializableExtra("bookings")).getId());
        // The summary opens as an upcoming booking at position 1. getIntExtra's default of 0 would
        // not match.
        assertEquals(1, next.getIntExtra("position", 0));
        assertEquals("upcoming", next.getStringExtra("type"));
    }

    /** Asks for a flag-down ride at a known location. */
    FlagDownBookingActivity createFlagDown(String destination) {
        Location here = new Location("gps");
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        // The location set here becomes the pickup coordinates of the flag-down request.
        app.setLocation(here);
        FlagDownBookingActivity create = Robolectric.buildActivity(FlagDownBookingActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.edt_destination)).setText(destination);
        // The destination is typed before the create button is pressed.
        create.findViewById(R.id.btn_create_flag_down).performClick();
        return create;
    }

    @Test
    public void flagDownRideIsCreatedCompletedAndShowsTheFare() throws Exception {
        server.enqueue(json(200, "{\"id\":\"F1\"}"));
        // The first reply answers creation with id F1, and the second answers completion with the
        // fare.
        server.enqueue(json(200, "{\"id\":\"F1\",\"actualCost\":23.4}"));
        FlagDownBookingActivity create = createFlagDown("");
        waitFor(create::isFinishing);
        RecordedRequest created = server.takeRequest();
        assertEquals("/api/bookings/flag-down", created.getPath());
        assertEquals("Bearer tok1", created.getHeader("Authorization"));
        String body = created.getBody().readUtf8();
        assertTrue(body.contains("\"PickupLatitude\":51.5") && body.contains("\"PickupLongitude\":-0.12"));
        // An empty destination is sent as an empty string with AsDirected true.
        assertTrue(body.contains("\"Destination\":\"\"") && body.contains("\"AsDirected\":true"));
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(FlagDownBookingRideFlowActivity.class.getName(), next.getComponent().getClassName());
        // The extra named intent carries the as-directed flag. It is true here and false when a
        // destination is given.
        assertTrue(next.getBooleanExtra("intent", false));
        // The token is handed to the ride screen in the intent.
        assertEquals("tok1", next.getStringExtra("token"));

        FlagDownBookingRideFlowActivity ride = Robolectric.buildActivity(FlagDownBookingRideFlowActivity.class, next).setup().get();
        assertEquals("Destination: As directed", text(ride, R.id.txt_flag_down_destination));
        ride.findViewById(R.id.btn_complete_flag_down).performClick();
        // The payment view exists only once the completion view has been added.
        waitFor(() -> ride.findViewById(R.id.txt_payment_mode) != null);
        assertEquals("/api/bookings/F1/flag-down/complete", server.takeRequest().getPath());
        assertEquals(View.GONE, shown(ride, R.id.flag_down_ride_layout));
        assertEquals("Please Collect", text(ride, R.id.lbl_payment_mode));
        // actualCost 23.4 is shown as £23.40.
        assertEquals("£23.40", text(ride, R.id.txt_payment_mode));
    }

    @Test
    public void flagDownDestinationAndFailures() throws Exception {
        FlagDownBookingActivity noFix = Robolectric.buildActivity(FlagDownBookingActivity.class).setup().get();
        noFix.findViewById(R.id.btn_create_flag_down).performClick();
        // No location has been set, so creation is refused locally before any request.
        assertEquals(noFix.getString(R.string.error_location_unknown), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        server.enqueue(json(403, "{\"message\":\"Flag-down is off\"}"));
        FlagDownBookingActivity refused = createFlagDown("");
        waitFor(() -> "Flag-down is off".equals(ShadowToast.getTextOfLatestToast()));
        // A 403 shows the server message and keeps the create screen open.
        assertFalse(refused.isFinishing());
        // Taking the refused request keeps the next takeRequest aligned with the following create
        // call.
        server.takeRequest();

        server.enqueue(json(200, "{\"id\":\"F2\"}"));
        server.enqueue(json(409, "{\"message\":\"Already completed\"}"));
        FlagDownBookingActivity create = createFlagDown(" Airport ");
        waitFor(create::isFinishing);
        String body = server.takeRequest().getBody().readUtf8();
        // Surrounding spaces are trimmed, so the text " Airport " is sent as Airport with
        // AsDirected false.
        assertTrue(body.contains("\"Destination\":\"Airport\"") && body.contains("\"AsDirected\":false"));
        Intent next = shadowOf(create).getNextStartedActivity();
        assertFalse(next.getBooleanExtra("intent", true));
        FlagDownBookingRideFlowActivity ride = Robolectric.buildActivity(FlagDownBookingRideFlowActivity.class, next).setup().get();
        assertEquals("Destination: Airport", text(ride, R.id.txt_flag_down_destination));
        ride.findViewById(R.id.btn_complete_flag_down).performClick();
        waitFor(() -> "Already completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, shown(ride, R.id.flag_down_ride_layout));
        // A 409 on completion shows the server message, keeps the ride layout and adds no
        // fragment.
        assertNull(current(ride));
    }
}
