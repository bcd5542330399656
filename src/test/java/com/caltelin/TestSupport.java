package com.caltelin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caltelin.driverapp.auth.models.LoginResponse;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Shared test helpers: the server on the port that the app's api_base_url names, a stored login, waiting for replies. */
public final class TestSupport {

    public static final int PORT = 8090;

    private TestSupport() {
    }

    public static MockWebServer startServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(PORT);
        return server;
    }

    public static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    /** UTC time minutes from now, in the server's date format. */
    public static String utc(long minutesFromNow) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + minutesFromNow * 60000));
    }

    /** Stores a login as AuthPresenter does: the login response and the credentials. */
    public static void storeLogin(String token, String expires) {
        LoginResponse login = new LoginResponse();
        login.setAccessToken(token);
        login.setExpires(expires);
        login.setName("Alex Morgan");
        ApplicationClass app = ApplicationClass.getInstance();
        app.getSharedPrefsInstance(app).setStringValue("login_response", new Gson().toJson(login));
        app.getSharedPrefsInstance(app).setStringValue("username", "driver1");
        app.getSharedPrefsInstance(app).setStringValue("password", "secret1");
    }

    /** Runs the main looper until the condition holds (Retrofit posts its callbacks there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }
}
