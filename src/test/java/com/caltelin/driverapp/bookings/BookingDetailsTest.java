package com.caltelin.driverapp.bookings;

import static com.caltelin.TestSupport.json;
import static com.caltelin.TestSupport.utc;
import static com.caltelin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.ApplicationClass;
import com.caltelin.TestSupport;
import com.caltelin.driverapp.bookings.activities.BookingDetailsActivity;
import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.NoNetworkActivity;
import com.caltelin.driverapp.common.models.MobileState;
import com.net.android.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Exercises the booking details screen against MockWebServer. It uses a dispatcher instead of a
 * queue because the screen makes several requests whose order is not fixed. Replies are looked up
 * by a key made of the method plus the path, with the booking prefix and query removed. Each
 * request is saved under the same key so tests can inspect what was sent. Each test opens an
 * upcoming or history booking built from a base JSON booking plus overrides. It then checks the
 * displayed fields and visibility rules, the expense and signature flows, starting and
 * acknowledging a ride, and the unallocation broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingDetailsTest {

    /**
     * Path prefix of booking b1's endpoints. It is stripped from request paths to form the short
     * keys.
     */
    static final String B = "/api/bookings/b1";
    MockWebServer server;
    ApplicationClass app;
    // Keys: method + path without B or query ("GET" = details); calls may race.
    final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    /**
     * Holds the last request per key, so a repeated call overwrites the earlier one.
     */
    final Map<String, RecordedRequest> got = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Worked example: GET /api/bookings/b1/can-start?lat=51.5&lng=-0.25 loses its
                // query to the split and its prefix to replace, giving GET/can-start. The details
                // fetch GET /api/bookings/b1 becomes just GET. GET /api/expenses/types has no such
                // prefix and keeps its whole path.
                String key = r.getMethod() + r.getPath().split("\\?")[0].replace(B, "");
                got.put(key, r);
                // Any call without a configured reply gets 404 with an empty object, so a
                // forgotten reply shows up as a failure path.
                return replies.getOrDefault(key, json(404, "{}"));
            }
        });
        app = ApplicationClass.getInstance();
        // The stored login supplies the token the screen sends and stays valid for an hour.
        TestSupport.storeLogin("tok", utc(60));
        // Default empty expenses list, so history screens load without a test-specific reply.
        on("GET/expenses", 200, "[]");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    void on(String key, int code, String body) {
        // Single quotes let JSON be written without escapes. Every single quote becomes a double
        // quote, so a body can never hold a literal apostrophe.
        replies.put(key, json(code, body.replace('\'', '"')));
    }

    /** extra fields override the defaults (Gson keeps the last); null keeps the reply already set. */
    BookingDetailsActivity open(String type, int position, String extra) throws Exception {
        if (extra != null) {
            // The base booking has four stops. The screen shows the first as pickup, the last as
            // drop and the middle two as via stops. A non-empty extra must begin with a comma.
            on("GET", 200, "{'id':'b1','localId':'1042','bookedDateTime':'2026-12-17T14:05:00Z','paymentMethod':'OnAccount',"
                    + "'estimatedDistance':2.5,'bookingStops':[{'stopSummary':'A St'},{'stopSummary':'B Rd'},"
                    + "{'stopSummary':'C Ave'},{'stopSummary':'D Sq'}]" + extra + "}");
        }
        RideFlowDetails ride = new RideFlowDetails();
        ride.setId("b1");
        Intent intent = new Intent(app, BookingDetailsActivity.class)
                .putExtra("bookings", ride).putExtra("position", position).putExtra("type", type);
        BookingDetailsActivity a = Robolectric.buildActivity(BookingDetailsActivity.class, intent).setup().get();
        // The wait also ends when another screen was started, for example the error screen. peek
        // leaves that intent in place for next() to consume.
        waitFor(() -> a.findViewById(R.id.main_layout).isShown() || shadowOf(a).peekNextStartedActivity() != null);
        return a;
    }

    BookingDetailsActivity history(String extra) throws Exception {
        // The booking was cleared five minutes ago, inside the 30-minute window, and requires a
        // signature.
        return open("history", 0, ",'jobClearDateTime':'" + utc(-5) + "','signatureRequired':true" + extra);
    }

    static void shows(BookingDetailsActivity a, int id, String expected) {
        assertEquals(expected, ((TextView) a.findViewById(id)).getText().toString());
    }

    static void vis(BookingDetailsActivity a, int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(visibility, a.findViewById(id).getVisibility());
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String row(RecyclerView list, int position, int id) {
        idle();
        // Idling first lets the list lay out so the holder exists. A position that is not laid out
        // yields null and then a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog(String title) throws Exception {
        // String.valueOf turns a missing title into the text null, so equals fails and polling
        // continues.
        waitFor(() -> title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm(String title) throws Exception {
        dialog(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void next(BookingDetailsActivity a, Class<?> screen) {
        // getNextStartedActivity consumes the intent, so a second check of the same start fails.
        assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    static void toast(String message) throws Exception {
        // Polls because toasts usually follow an asynchronous reply.
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    void setState(String status, boolean located) {
        ShadowToast.reset(); // each attempt must show its own toast
        MobileState state = new MobileState();
        state.setDriverStatus(status);
        app.setMobileState(state);
        Location location = new Location("gps");
        location.setLatitude(51.5);
        location.setLongitude(-0.25);
        // A null location lets a start attempt fail before any request is made.
        app.setLocation(located ? location : null);
    }

    @Test
    public void upcomingDetailsLoadAndShow() throws Exception {
        var a = open("upcoming", 0, ",'passenger':{'firstname':'Sam','surname':'Lee'},'vehicleType':'Saloon',"
                + "'driverCommission':12.5,'flightInfo':{'flightNumber':'BA123','origin':'Madrid'},'driverNotes':'Gate 3',"
                + "'clientName':'Acme Ltd','doesDriverHardAcknowledge':true,'driverAck':false");
        shows(a, R.id.txtBookingLocalId, "# 1042");
        shows(a, R.id.txt_passengerName, "Sam Lee");
        shows(a, R.id.txt_booking_date, "17 Dec 2026");
        shows(a, R.id.txt_pickup_time, "14:05");
        shows(a, R.id.txt_pickup, "A St");
        shows(a, R.id.txt_drop, "D Sq");
        RecyclerView vias = a.findViewById(R.id.via_stops_recycler_view);
        assertEquals(2, vias.getAdapter().getItemCount());
        assertEquals("B Rd", row(vias, 0, R.id.txt_stop_summary));
        assertEquals("C Ave", row(vias, 1, R.id.txt_stop_summary));
        shows(a, R.id.txt_vehicleType, "Saloon");
        // estimatedDistance 2.5 is shown as 3mi, so the distance is rounded to whole miles.
        shows(a, R.id.txt_distance, "3mi");
        shows(a, R.id.txt_booking_type, a.getString(R.string.label_on_account));
        // driverCommission 12.5 is shown with two decimals and a pound sign.
        shows(a, R.id.txt_commission, "£12.50");
        shows(a, R.id.txt_flightNo, "BA123");
        shows(a, R.id.txt_arriving_from, "Madrid");
        shows(a, R.id.txt_notes, "Gate 3");
        shows(a, R.id.txt_clientName, "Acme Ltd");
        vis(a, View.VISIBLE, R.id.btn_ack, R.id.btn_startRide, R.id.via_layout, R.id.flight_info_layout, R.id.notes_info_layout);
        vis(a, View.GONE, R.id.expenses_card_view, R.id.btn_addExpense);
        // An upcoming booking never requests its expenses.
        assertNull(got.get("GET/expenses"));
    }

    @Test
    public void cashAsDirectedCardAndOtherPaymentsShow() throws Exception {
        var a = open("upcoming", 1, ",'paymentMethod':'Cash','asDirected':true,"
                + "'doesDriverHardAcknowledge':true,'driverAck':true");
        shows(a, R.id.txt_booking_type, a.getString(R.string.label_cash_booking));
        // This reply has no commission, and the field shows the not-available text.
        shows(a, R.id.txt_commission, a.getString(R.string.not_available));
        shows(a, R.id.txt_pickup, "A St");
        // asDirected replaces the drop address with the as-directed label and hides the via
        // section.
        shows(a, R.id.txt_drop, a.getString(R.string.label_as_directed));
        vis(a, View.GONE, R.id.via_layout, R.id.btn_startRide, R.id.btn_ack);
        a = open("upcoming", 0, ",'paymentMethod':'PayByCard'");
        shows(a, R.id.txt_booking_type, a.getString(R.string.label_card_booking));
        a = open("upcoming", 0, ",'paymentMethod':'Voucher'");
        // An unrecognised payment method is shown as its raw string.
        shows(a, R.id.txt_booking_type, "Voucher");
    }

    @Test
    public void failedFetchOrUnparsableDateShowsTheErrorScreen() throws Exception {
        // A 500 on the details fetch opens the error screen but leaves the details screen open.
        on("GET", 500, "{'message':'Server down'}");
        var a = open("upcoming", 0, null);
        next(a, NoNetworkActivity.class);
        assertFalse(a.isFinishing());
        // An unparseable date also opens the error screen, but unlike the 500 case it finishes the
        // details screen too.
        a = open("upcoming", 0, ",'bookedDateTime':'17/12/2026 14:05'");
        waitFor(a::isFinishing);
        next(a, NoNetworkActivity.class);
    }

    @Test
    public void historyListsExpensesWaitingCostAndOffersSignature() throws Exception {
        on("GET/expenses", 200, "[{'id':'e1','expenseType':'Parking','amount':4.5}]");
        var a = history(",'waitingCost':3.5,'waitingTime':7");
        RecyclerView list = a.findViewById(R.id.expenses_list_recyclerView);
        // The expenses adapter appears only after the expenses reply has been handled.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Parking", row(list, 0, R.id.txt_expense_type));
        assertEquals("£4.50", row(list, 0, R.id.txt_expense_amount));
        // waitingTime 7 is shown as 7mins and waitingCost 3.5 as £3.50.
        shows(a, R.id.txt_waiting_time, "7mins");
        shows(a, R.id.txt_waiting_cost, "£3.50");
        vis(a, View.VISIBLE, R.id.expenses_card_view, R.id.waiting_cost_layout, R.id.btn_addExpense,
                R.id.add_signature_card_view, R.id.floating_btn_add_signature);
        vis(a, View.GONE, R.id.btn_startRide, R.id.signature_img_view);
    }

    @Test
    public void historyClearTimeFlagDownAndExistingSignatureRules() throws Exception {
        // Exactly 30 minutes after clearing is still inside the window; 31 is not.
        var a = open("history", 0, ",'jobClearDateTime':'" + utc(-30) + "'");
        vis(a, View.VISIBLE, R.id.btn_addExpense);
        // One minute past the window hides add-expense and the signature card, and a waitingCost
        // of 0 hides the waiting row.
        a = open("history", 0, ",'jobClearDateTime':'" + utc(-31) + "','signatureRequired':true,'waitingCost':0");
        vis(a, View.GONE, R.id.btn_addExpense, R.id.add_signature_card_view, R.id.waiting_cost_layout);
        // A flag-down booking hides add-expense and signature even inside the window.
        a = history(",'flagDown':true");
        vis(a, View.GONE, R.id.btn_addExpense, R.id.add_signature_card_view);
        // An existing signature URL shows the image and removes the add button.
        a = history(",'passengerSignatureImageUrl':'http://localhost:8090/files/s.png'");
        vis(a, View.VISIBLE, R.id.signature_img_view);
        vis(a, View.GONE, R.id.floating_btn_add_signature);
    }

    @Test
    public void addExpenseSubmitsClosesFormAndRefreshesList() throws Exception {
        // Expense types come from a path outside the booking prefix, so their key keeps the full
        // path.
        on("GET/api/expenses/types", 200, "[{'id':'t1','name':'Parking'},{'id':'t2','name':'Toll'}]");
        on("POST/expenses", 200, "{'message':'Expense added'}");
        var a = history("");
        a.findViewById(R.id.btn_addExpense).performClick();
        idle();
        View form = a.getSupportFragmentManager().findFragmentByTag("AddExpenseFragment").getView();
        // While the form is open the header shows the add-expense title. After submission it
        // returns to the booking number.
        shows(a, R.id.txtBookingLocalId, a.getString(R.string.label_add_expense));
        Spinner types = form.findViewById(R.id.spinner_expense_type);
        waitFor(() -> types.getCount() == 2);
        form.findViewById(R.id.btn_submit_expense).performClick();
        // A missing amount is rejected locally, so no POST is recorded.
        toast(a.getString(R.string.error_empty_amount));
        assertNull(got.get("POST/expenses"));

        // Swapping the expenses reply before submitting proves the list is reloaded after a
        // successful add.
        on("GET/expenses", 200, "[{'id':'e2','expenseType':'Toll','amount':12.5}]");
        // Index 1 selects the second type, whose id t2 must appear in the posted body.
        types.setSelection(1);
        ((TextView) form.findViewById(R.id.edt_expense_amount)).setText("12.5");
        form.findViewById(R.id.btn_submit_expense).performClick();
        RecyclerView list = a.findViewById(R.id.expenses_list_recyclerView);
        waitFor(() -> list.getAdapter() != null);
        String body = got.get("POST/expenses").getBody().readUtf8();
        // Field names are capitalised and the amount is sent as a number.
        assertTrue(body, body.contains("\"ExpenseTypeId\":\"t2\"") && body.contains("\"Amount\":12.5"));
        assertEquals("Toll", row(list, 0, R.id.txt_expense_type));
        shows(a, R.id.txtBookingLocalId, "# 1042");
    }

    static View sheet(BookingDetailsActivity a) {
        a.findViewById(R.id.floating_btn_add_signature).performClick();
        idle();
        // Idling lets the sheet's fragment transaction commit before it is looked up by tag.
        return a.getSupportFragmentManager().findFragmentByTag("SignatureBottomSheet").getView();
    }

    static void draw(View sheet) {
        View pad = ((ViewGroup) sheet.findViewById(R.id.signature_view_layout)).getChildAt(0);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Down, move and up at (10,20), (40,30) and (70,40) make one stroke, which enables
            // submit.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 10 + 30 * i, 20 + 10 * i, 0));
        }
    }

    @Test
    public void signatureIsDrawnUploadedAndShownOrItsErrorReported() throws Exception {
        on("POST/signature", 500, "{'message':'Upload failed'}");
        var a = history("");
        View sheet = sheet(a);
        View submit = sheet.findViewById(R.id.btnSubmit);
        // Submit is disabled until something is drawn, and again after the pad is cleared.
        assertFalse(submit.isEnabled());
        draw(sheet);
        assertTrue(submit.isEnabled());
        sheet.findViewById(R.id.txt_clear).performClick();
        assertFalse(submit.isEnabled());
        draw(sheet);
        submit.performClick();
        // A failed upload reports Error: plus the server message and leaves the add button in
        // place.
        toast("Error: Upload failed");
        vis(a, View.VISIBLE, R.id.floating_btn_add_signature);

        on("POST/signature", 200, "{'url':'http://localhost:8090/files/s.png'}");
        sheet = sheet(a);
        draw(sheet);
        sheet.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> a.findViewById(R.id.signature_img_view).isShown());
        String body = got.get("POST/signature").getBody().readUtf8();
        // Multipart upload of signature.png typed image/png. The text PNG comes from the standard
        // PNG file signature in the image bytes.
        assertTrue(body.contains("filename=\"signature.png\"") && body.contains("image/png") && body.contains("PNG"));
        vis(a, View.GONE, R.id.floating_btn_add_signature, R.id.txt_add_signature);
    }

    @Test
    public void confirmedStartMarksEnRouteAndOpensRideFlow() throws Exception {
        on("GET/can-start", 200, "{'canStart':true}");
        on("PUT/status", 200, "{'bookingStatus':'EnRoute To Passenger'}");
        // An Available status and a known location are both needed before the screen asks the
        // server anything.
        setState("Available", true);
        var a = open("upcoming", 0, "");
        a.findViewById(R.id.btn_startRide).performClick();
        confirm("Are you sure?");
        waitFor(a::isFinishing);
        // The location travels as lat and lng query parameters. They are absent from the key but
        // kept in the saved path.
        assertEquals(B + "/can-start?lat=51.5&lng=-0.25", got.get("GET/can-start").getPath());
        assertTrue(got.get("PUT/status").getBody().readUtf8().contains("\"Status\":\"EnRoute To Passenger\""));
        next(a, RideFlowActivity.class);
        // After a start, the shared ride details hold OnRoute rather than the server's status
        // text.
        assertEquals("OnRoute", app.getRideFlowDetails().getBookingStatus());
    }

    @Test
    public void startIsRefusedOrFailsWithAMessage() throws Exception {
        var a = open("upcoming", 0, "");
        View start = a.findViewById(R.id.btn_startRide);
        // Offline and OnBreak are both refused locally with the same message.
        for (String status : new String[]{"Offline", "OnBreak"}) {
            setState(status, true);
            start.performClick();
            toast(a.getString(R.string.cannot_start_ride_offline));
        }
        // Without a location the start fails before can-start is requested.
        setState("Available", false);
        start.performClick();
        toast(a.getString(R.string.error_starting_ride));
        assertNull(got.get("GET/can-start"));

        setState("Available", true);
        // canStart false shows the early-start dialog instead of the confirmation dialog.
        on("GET/can-start", 200, "{'canStart':false}");
        start.performClick();
        dialog(a.getString(R.string.early_start_ride_msg)).dismiss();
        on("GET/can-start", 200, "{'canStart':true}");
        // A 409 on the status update shows the server's message and keeps the screen open.
        on("PUT/status", 409, "{'message':'Booking already started'}");
        start.performClick();
        confirm("Are you sure?");
        toast("Booking already started");
        assertFalse(a.isFinishing());
    }

    @Test
    public void acknowledgeHidesButtonOnlyWhenAcknowledged() throws Exception {
        // Only a successful acknowledge hides the button, and a failed one leaves it visible.
        on("POST/acknowledge", 400, "{'message':'Try again later'}");
        var a = open("upcoming", 0, ",'doesDriverHardAcknowledge':true,'driverAck':false");
        a.findViewById(R.id.btn_ack).performClick();
        confirm("Please Confirm");
        toast("Try again later");
        vis(a, View.VISIBLE, R.id.btn_ack);
        on("POST/acknowledge", 200, "{'message':'You have Acknowledged the job'}");
        a.findViewById(R.id.btn_ack).performClick();
        confirm("Please Confirm");
        toast("You have Acknowledged the job");
        vis(a, View.GONE, R.id.btn_ack);
    }

    @Test
    public void unallocatedBroadcastClosesOnlyThisBooking() throws Exception {
        var a = open("upcoming", 0, "");
        for (String id : new String[]{"b2", "B1"}) {
            // sendBroadcastSync delivers at once. The booking was loaded as b1 but the closing id
            // is B1, so the match does not depend on case, while b2 is ignored.
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(
                    new Intent("com.net.android.driver.broadcast").putExtra("action", "unallocated").putExtra("bookingId", id));
            assertEquals(id.equals("B1"), a.isFinishing());
        }
    }
}
