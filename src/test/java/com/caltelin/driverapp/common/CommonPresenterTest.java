/*
 * Drives CommonPresenter under Robolectric against a MockWebServer, with the test class itself as
 * the presenter's listener. Each listener callback appends one string to events, and result()
 * waits for and removes the oldest one, so each call that reports to the listener is followed by
 * one result() read. The tests cover the mobile-state fetch, including renewal of an expired
 * stored login before the fetch, the background fetch, device-token registration and removal with
 * the FCM flag, and the Google autocomplete and geocoding lookups. Calls that report to no
 * listener are completed with awaitReply, which runs the main looper once the reply has been
 * posted.
 */
package com.caltelin.driverapp.common;

import static com.caltelin.TestSupport.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caltelin.ApplicationClass;
import com.caltelin.TestSupport;
import com.caltelin.driverapp.common.models.DeviceTokenParams;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.google.gson.JsonParser;
import com.net.android.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class CommonPresenterTest implements CommonPresenter.viewInteract {

    /**
     * Successful state reply; its "Available" status is the value the three-part event string is
     * checked against.
     */
    private static final String STATE = "{\"driverStatus\":\"Available\",\"tenantFlagDownConfig\":true}";
    MockWebServer server;
    ApplicationClass app;
    /**
     * Filled only by the callbacks below and drained oldest first by result().
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = ApplicationClass.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A presenter built as HomeFragment builds it, after a login that expires in the given minutes. */
    CommonPresenter presenter(String token, long expiresIn) {
        // A negative expiresIn stores a login that has already expired; for example, -5 stores an
        // expiry five minutes in the past.
        TestSupport.storeLogin(token, TestSupport.utc(expiresIn));
        return new CommonPresenter(app, this);
    }

    /** The next result the listener got. */
    String result() throws InterruptedException {
        TestSupport.waitFor(() -> !events.isEmpty());
        return events.remove(0);
    }

    /** Waits for the reply (Retrofit's callback) of a call that reports to no listener, then runs it. */
    void awaitReply() throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds, while the main looper has nothing
        // queued; once the reply callback is posted, idle() runs it.
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertRenewedWithStoredCredentials() throws InterruptedException {
        // takeRequest returns the oldest unread request, so this must be called while the login is
        // still the next unread one.
        RecordedRequest login = server.takeRequest();
        assertEquals("/api/auth/login", login.getPath());
        // Parsed JSON is compared, so key order and spacing in the sent body do not matter.
        assertEquals(JsonParser.parseString("{\"Username\":\"driver1\",\"Password\":\"secret1\"}"),
                JsonParser.parseString(login.getBody().readUtf8()));
        // The renewed token from the login reply must be stored in the app.
        assertEquals("new", app.getAccessToken());
    }

    @Test
    public void initialStateIsStoredBeforeTheListenerAndNon200Fails() throws Exception {
        CommonPresenter presenter = presenter("tok", 60);
        server.enqueue(json(200, STATE));
        presenter.getInitialState("tok");
        // The three parts are the reply body, the app's stored MobileState and the saved
        // driver_status preference; all three being equal shows the state was stored before the
        // listener ran.
        assertEquals("Available/Available/Available", result());
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/mobile/state", request.getPath());
        assertEquals("Bearer tok", request.getHeader("Authorization"));

        // A 401 reply reaches onFailureInitialState and gives "failed".
        server.enqueue(json(401, "{\"message\":\"Unauthorized\"}"));
        presenter.getInitialState("tok");
        assertEquals("failed", result());
    }

    @Test
    public void expiredTokenIsRenewedBeforeTheStateIsFetched() throws Exception {
        // Replies are served in queue order: the login reply first, then the state.
        server.enqueue(json(200, "{\"accessToken\":\"new\",\"expires\":\"" + TestSupport.utc(60) + "\"}"));
        server.enqueue(json(200, STATE));
        presenter("old", -5).getInitialState("old");
        assertEquals("Available/Available/Available", result());
        assertRenewedWithStoredCredentials();
        // The state fetch that follows the renewal carries the new token, not the "old" one passed
        // in.
        assertEquals("Bearer new", server.takeRequest().getHeader("Authorization"));

        // Only a login reply is queued; when the renewal fails, no state request follows, so the
        // total is the two earlier requests plus this login.
        server.enqueue(json(401, "{\"message\":\"Invalid username or password\"}"));
        presenter("old", -5).getInitialState("old");
        assertEquals("failed", result());
        assertEquals("/api/auth/login", server.takeRequest().getPath());
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void backgroundFetchSendsTheGivenTokenWithoutRenewal() throws Exception {
        server.enqueue(json(200, STATE));
        // The stored login has expired, yet only the state request is made, and it carries the
        // given token.
        presenter("old", -5).getInitialStateInBackground("old");
        assertEquals("Available/Available/Available", result());
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/mobile/state", request.getPath());
        assertEquals("Bearer old", request.getHeader("Authorization"));
    }

    /** Registers (params given) or removes the device token against a reply with the given code. */
    RecordedRequest deviceCall(CommonPresenter presenter, int code, DeviceTokenParams params) throws Exception {
        // Every device call gets the same body; only the status code varies.
        server.enqueue(json(code, "{\"id\":\"d1\",\"deviceToken\":\"fcm1\"}"));
        if (params != null) {
            presenter.updateDeviceToken(params, "tok");
        } else {
            presenter.removeDeviceToken("fcm1", "tok");
        }
        // These calls report to no listener, so the test waits for the reply on the main looper.
        awaitReply();
        RecordedRequest request = server.takeRequest();
        assertEquals("Bearer tok", request.getHeader("Authorization"));
        return request;
    }

    @Test
    public void deviceTokenCallsSetTheFcmFlagOnlyOn200() throws Exception {
        CommonPresenter presenter = presenter("tok", 60);
        DeviceTokenParams params = new DeviceTokenParams();
        params.setFcmToken("fcm1");
        params.setDeviceType("Android");
        params.setDeviceModel("Pixel 8");
        params.setDeviceName("Alex phone");
        // 201 is still a success code, but the flag is set only by a 200 reply.
        RecordedRequest add = deviceCall(presenter, 201, params);
        assertFalse(app.isFCMTokenUpdated());
        assertEquals("POST /api/devices", add.getMethod() + " " + add.getPath());
        assertEquals(JsonParser.parseString("{\"DeviceToken\":\"fcm1\",\"DeviceType\":\"Android\","
                + "\"DeviceModel\":\"Pixel 8\",\"DeviceName\":\"Alex phone\"}"), JsonParser.parseString(add.getBody().readUtf8()));
        deviceCall(presenter, 200, params);
        assertTrue(app.isFCMTokenUpdated());

        // A failed removal leaves the flag set; only the 200 removal clears it.
        RecordedRequest remove = deviceCall(presenter, 401, null);
        assertTrue(app.isFCMTokenUpdated());
        assertEquals("DELETE /api/devices", remove.getMethod() + " " + remove.getPath());
        // Raw string compare, since the body has a single key.
        assertEquals("{\"DeviceToken\":\"fcm1\"}", remove.getBody().readUtf8());
        deviceCall(presenter, 200, null);
        assertFalse(app.isFCMTokenUpdated());
    }

    @Test
    public void removalWithExpiredTokenRenewsFirst() throws Exception {
        server.enqueue(json(200, "{\"accessToken\":\"new\",\"expires\":\"" + TestSupport.utc(60) + "\"}"));
        server.enqueue(json(200, "{}"));
        // The flag is set first, so its turning false shows that the removal reply has run.
        app.setIsFCMTokenUpdated(true);
        presenter("old", -5).removeDeviceToken("fcm1", "old");
        TestSupport.waitFor(() -> !app.isFCMTokenUpdated());
        assertRenewedWithStoredCredentials();
        RecordedRequest request = server.takeRequest();
        assertEquals("DELETE /api/devices", request.getMethod() + " " + request.getPath());
        assertEquals("Bearer new", request.getHeader("Authorization"));
    }

    @Test
    public void googleLookupsUseTheKeyAndReportResultsAndErrors() throws Exception {
        CommonPresenter presenter = presenter("tok", 60);
        // The key comes from resources; each lookup path must end with that key as the key query
        // parameter.
        String key = app.getString(R.string.google_api_key);
        server.enqueue(json(200, "{\"status\":\"OK\",\"predictions\":[{\"description\":\"1 King St\",\"place_id\":\"p1\"}]}"));
        presenter.getGoogleAddressPredictions(Collections.singletonMap("input", "King"), key);
        assertEquals("p1", result());
        assertEquals("/google/maps/api/place/autocomplete/json?input=King&key=" + key, server.takeRequest().getPath());

        server.enqueue(json(403, "{\"status\":\"REQUEST_DENIED\",\"error_message\":\"Key denied\"}"));
        // With an empty key and a 403 reply, the reply's error_message is what reaches the
        // listener.
        presenter.getGoogleAddressPredictions(Collections.singletonMap("input", "King"), "");
        assertEquals("Key denied", result());
        // Drains this request so that the next takeRequest reads the geocoding call.
        server.takeRequest();

        server.enqueue(json(200, "{\"status\":\"OK\",\"results\":[{\"place_id\":\"p1\",\"geometry\":{\"location\":"
                + "{\"lat\":-33.5,\"lng\":151.25}}}]}"));
        presenter.getLatLongFromPlaceId("p1", key);
        // String.valueOf(-33.5) gives "-33.5", the latitude of the first result.
        assertEquals("-33.5", result());
        assertEquals("/google/maps/api/geocode/json?place_id=p1&key=" + key, server.takeRequest().getPath());

        String locationError = app.getString(R.string.google_location_error);
        // A 200 reply with ZERO_RESULTS is reported as the google_location_error string.
        server.enqueue(json(200, "{\"status\":\"ZERO_RESULTS\",\"results\":[]}"));
        presenter.getLatLongFromPlaceId("p1", key);
        assertEquals(locationError, result());
        // With the server stopped, the call fails at the network level and reports the same
        // string.
        server.shutdown();
        presenter.getLatLongFromPlaceId("p1", key);
        assertEquals(locationError, result());
    }

    @Override
    public void onSuccessInitialState(Response<MobileState> response) {
        // what the listener can read when it runs: the reply, the stored state, the saved status
        events.add(response.body().getDriverStatus() + "/" + app.getMobileState().getDriverStatus() + "/"
                + app.getSharedPrefsInstance(app).getStringValue("driver_status"));
    }

    @Override
    public void onFailureInitialState() {
        events.add("failed");
    }

    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions response) {
        // Reads the first prediction only; an empty predictions list would throw
        // IndexOutOfBoundsException here.
        events.add(response.predictions.get(0).place_id);
    }

    @Override
    public void onGooglePredictionsFailure(String s) {
        events.add(s);
    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding response) {
        // Reports the latitude of the first geocoding result as text.
        events.add(String.valueOf(response.results.get(0).geometry.location.lat));
    }
}
