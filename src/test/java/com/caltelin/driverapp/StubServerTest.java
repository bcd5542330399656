package com.caltelin.driverapp;

import static com.caltelin.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltelin.ApplicationClass;
import com.caltelin.TestSupport;
import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.bookings.activities.BookingDetailsActivity;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.models.DeviceTokenParams;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.driverstate.presenter.DriverStatePresenter;
import com.google.gson.Gson;
import com.net.android.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/** The app against stubs/server.js on a copy of stubs/data.json. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    static final String B1 = "b1f0c2a4-0001-4c1e-9a11-000000000001", B2 = "b1f0c2a4-0002-4c1e-9a11-000000000002";
    ApplicationClass app = ApplicationClass.getInstance();
    Map<String, Object[]> got = new HashMap<>();
    String last;
    Process server;

    @Before
    public void startServer() throws Exception {
        Path dir = Files.createTempDirectory("stub"), data = dir.resolve("data.json"), log = dir.resolve("log");
        // pickups 10 and 120 min away: in and out of the 30-min start window
        Files.writeString(data, Files.readString(Path.of("stubs/data.json"))
                .replace("2026-12-17T09:00:00Z", TestSupport.utc(10)).replace("2027-06-01T10:00:00Z", TestSupport.utc(120)));
        try {
            server = new ProcessBuilder("node", "stubs/server.js", "--port", "8090", "--data", data.toString())
                    .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        } catch (IOException e) {
            throw new AssertionError("node (Node.js 20) must be on the PATH for stubs/server.js", e);
        }
        waitFor(() -> !server.isAlive() || listening(log)); // not just any server on the port
        assertTrue("stubs/server.js stopped: " + Files.readString(log), server.isAlive());
    }

    static boolean listening(Path log) {
        try {
            return Files.readString(log).contains("listening");
        } catch (IOException e) {
            return false;
        }
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    /** A ViewInteract that records each callback's arguments. */
    <T> T view(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            last = m.getName() + Arrays.toString(a);
            got.put(m.getName(), a);
            return null;
        });
    }

    /** Runs call; returns the first argument of the callback it must end in. */
    Object reply(String callback, Runnable call) throws InterruptedException {
        got.clear();
        call.run();
        waitFor(() -> !got.isEmpty());
        assertTrue(last, got.containsKey(callback));
        return got.get(callback)[0];
    }

    void login(String password) {
        AuthPresenter auth = new AuthPresenter(app);
        auth.setOnGetNewTokenListener(view(AuthPresenter.ViewInteract.class));
        auth.loginUser("driver1", password);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    BookingsAPIPresenter bookings() {
        return new BookingsAPIPresenter(app, view(BookingsAPIPresenter.ViewInteract.class));
    }

    String token() throws InterruptedException {
        reply("onSuccessLogin", () -> login("secret1"));
        return app.getAccessToken();
    }

    @Test
    public void signInLoadsTheStateAndABookingIsShown() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText("driver1");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.btn_sign_in).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Offline", app.getMobileState().getDriverStatus());
        String stored = app.getSharedPrefsInstance(app).getStringValue("login_response");
        assertTrue(FunctionUtils.getInstance().isValidToken(new Gson().fromJson(stored, LoginResponse.class).getExpires()));

        RideFlowDetails ride = new RideFlowDetails();
        ride.setId(B1);
        Intent intent = new Intent(app, BookingDetailsActivity.class).putExtra("bookings", ride)
                .putExtra("position", 0).putExtra("type", "upcoming");
        BookingDetailsActivity details = Robolectric.buildActivity(BookingDetailsActivity.class, intent).setup().get();
        waitFor(() -> text(details, R.id.txtBookingLocalId).equals("# 1001"));
        assertEquals("Jane Doe", text(details, R.id.txt_passengerName));
        assertEquals("Heathrow Airport Terminal 5, London, UK", text(details, R.id.txt_drop));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_ack).getVisibility());
        assertFalse(details.isFinishing());
    }

    @Test
    public void loginRulesDriverStatusAndDeviceTokenAreKept() throws Exception {
        assertEquals("Invalid username or password", reply("onFailureLogin", () -> login("wrong")));
        String token = token();
        DriverStatePresenter state = new DriverStatePresenter(app, view(DriverStatePresenter.viewInteract.class));
        assertEquals("Available", reply("onSuccessDriverStateAPIResponse", () -> state.makeDriverStatusOnline(token)));
        String shiftStart = app.getMobileState().getCurrentShift().getShiftStart();
        assertEquals("OnBreak", reply("onSuccessDriverStateAPIResponse", () -> state.makeDriverStatusOnBreak(token)));
        CommonPresenter common = new CommonPresenter(app, view(CommonPresenter.viewInteract.class));
        MobileState kept = ((Response<MobileState>) reply("onSuccessInitialState", () -> common.getInitialStateInBackground(token))).body();
        assertEquals("OnBreak", kept.getDriverStatus());
        assertEquals(shiftStart, kept.getCurrentShift().getShiftStart());
        assertEquals("Offline", reply("onSuccessDriverStateAPIResponse", () -> state.makeDriverStatusOffline(token)));
        assertNull(app.getMobileState().getCurrentShift());

        DeviceTokenParams device = new DeviceTokenParams();
        device.setFcmToken("fcm-1");
        common.updateDeviceToken(device, token);
        waitFor(app::isFCMTokenUpdated);
        common.removeDeviceToken("fcm-1", token);
        waitFor(() -> !app.isFCMTokenUpdated());
    }

    @Test
    public void bookingStartAcknowledgementAndSignature() throws Exception {
        String token = token();
        BookingsAPIPresenter bookings = bookings();
        assertEquals(true, reply("onCanDriverStart", () -> bookings.checkDriverStart(token, B1, "51.5", "-0.1")));
        assertEquals(false, reply("onCanDriverStart", () -> bookings.checkDriverStart(token, B2, "51.5", "-0.1")));
        assertEquals("You have Acknowledged the job", reply("onDriverAcknowledge", () -> bookings.acknowledgeBooking(token, B1)));
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 7};
        String url = (String) reply("onSignatureUpload", () -> bookings.updatePassengerSignature(token, B1, png));
        assertTrue(url, url.startsWith("http://localhost:8090/files/"));
        assertArrayEquals(png, new URL(url).openStream().readAllBytes());
        BookingDetails details = (BookingDetails) reply("onSuccessBookingDetails", () -> bookings.fetchBookingDetails(token, B1));
        assertTrue(details.getDriverAck());
        assertEquals(url, details.getPassengerSignatureImageUrl());
        assertEquals("Unauthorized", reply("onFailureAPICall", () -> bookings.getExpenseTypes("bad")));
    }

    @Test
    public void expensesRatingAndFlagDownFare() throws Exception {
        String token = token();
        BookingsAPIPresenter bookings = bookings();
        assertEquals(3, ((List<?>) reply("onSuccessExpenseTypes", () -> bookings.getExpenseTypes(token))).size());
        assertEquals("Expense added", reply("onAddExpense", () -> bookings.addExpense(token, B1, "2", 4.5)));
        List<BookingExpenses> expenses = (List<BookingExpenses>) reply("onSuccessBookingExpenses", () -> bookings.getBookingExpenses(token, B1));
        assertEquals("Toll", expenses.get(0).getExpenseType());
        assertEquals(4.5, expenses.get(0).getAmount(), 0);
        assertEquals(true, reply("onRatingPassenger", () -> bookings.ratePassenger(token, B1, 5)));

        String id = (String) reply("onFlagDownBookingCreated", () -> bookings.createFlagDownBooking(token, 51.5308, -0.1238, ""));
        FlagDownBookingComplete done = (FlagDownBookingComplete) reply("onFlagDownBookingCompleted",
                () -> bookings.completeFlagDownBooking(token, id, 51.4723, -0.4889));
        // tariff: 3.50 + 0.30/min + 1.80/mile (over the 6.00 minimum)
        assertEquals(3.5 + 0.3 * done.getDurationMinutes() + 1.8 * done.getDistance(), done.getActualCost(), 0.01);
    }

    @Test
    public void googlePredictionsGeocodingAndMissingKey() throws Exception {
        CommonPresenter common = new CommonPresenter(app, view(CommonPresenter.viewInteract.class));
        String key = app.getString(R.string.google_api_key);
        Map<String, String> input = Collections.singletonMap("input", "airport");
        GoogleAddressPredictions found = (GoogleAddressPredictions) reply("onSuccessGooglePredictions",
                () -> common.getGoogleAddressPredictions(input, key));
        assertEquals(2, found.predictions.size());
        assertEquals("place-heathrow-t5", found.predictions.get(0).place_id);
        GooglePlacesGeocoding place = (GooglePlacesGeocoding) reply("onSuccessGoogleGeoCoding",
                () -> common.getLatLongFormPlaceId(found.predictions.get(0).place_id, key));
        assertEquals(51.4723, place.results.get(0).geometry.location.lat, 1e-6);
        String denied = (String) reply("onGooglePredictionsFailure", () -> common.getGoogleAddressPredictions(input, null));
        assertTrue(denied, denied.contains("API key"));
    }
}
