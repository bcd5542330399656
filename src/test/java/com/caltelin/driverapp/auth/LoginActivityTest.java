package com.caltelin.driverapp.auth;

import static com.caltelin.TestSupport.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.caltelin.ApplicationClass;
import com.caltelin.TestSupport;
import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.net.android.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Tests the login screen against MockWebServer on the app's fixed port. Replies are queued in the
 * order the app asks for them: the login call first, then the mobile state. The tests cover four
 * cases. A successful sign-in stores the token, credentials and driver status and opens the main
 * screen. An empty field is refused with no request sent. A 401 reply shows the server's own
 * message. A stored, unexpired login skips the form and goes straight to loading the state.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Minimal state reply. Its driverStatus is the value later checked in preferences.
     */
    private static final String STATE = "{\"driverStatus\":\"Offline\",\"tenantFlagDownConfig\":true}";
    MockWebServer server;
    ApplicationClass app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server on the fixed port, and shutdown in tearDown frees it for
        // the next test.
        server = TestSupport.startServer();
        app = ApplicationClass.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    LoginActivity launch() {
        // Launching through the package's launch intent also checks that the manifest's launcher
        // is LoginActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    void signIn(LoginActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.edt_username)).setText(username);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void signInStoresLoginLoadsStateAndOpensHome() throws Exception {
        // An expiry 60 minutes ahead makes the issued token count as valid.
        server.enqueue(json(200, "{\"accessToken\":\"tok1\",\"expires\":\"" + TestSupport.utc(60) + "\",\"name\":\"Alex\"}"));
        server.enqueue(json(200, STATE));
        LoginActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form_layout).getVisibility());

        signIn(activity, "driver1", "secret1");
        // Either condition ends the wait, and the assertions below then require the finish.
        TestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());

        // takeRequest returns requests in arrival order, so this one is the login and the next is
        // the state call.
        RecordedRequest login = server.takeRequest();
        assertEquals("/api/auth/login", login.getPath());
        // The body uses capitalised field names such as Username.
        assertTrue(login.getBody().readUtf8().contains("\"Username\":\"driver1\""));
        // The state request already carries the new token, so the token was stored before that
        // call.
        assertEquals("Bearer tok1", server.takeRequest().getHeader("Authorization"));
        assertEquals("tok1", app.getAccessToken());
        assertEquals("secret1", app.getSharedPrefsInstance(app).getStringValue("password"));
        assertEquals("Offline", app.getSharedPrefsInstance(app).getStringValue("driver_status"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldIsRefusedAndNothingSent() {
        LoginActivity activity = launch();
        signIn(activity, "driver1", "");
        assertEquals(activity.getString(R.string.error_empty_credentials), ShadowToast.getTextOfLatestToast());
        // Validation runs before any network call, so the server saw no request.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void wrongCredentialsShowTheServersMessage() throws Exception {
        server.enqueue(json(401, "{\"message\":\"Invalid username or password\"}"));
        LoginActivity activity = launch();
        signIn(activity, "driver1", "nope");
        TestSupport.waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected login must leave no stored login response.
        assertEquals("", app.getSharedPrefsInstance(app).getStringValue("login_response"));
    }

    @Test
    public void storedLoginGoesStraightToLoadingTheState() throws Exception {
        // A stored login valid for another hour makes the activity skip the form.
        TestSupport.storeLogin("stored", TestSupport.utc(60));
        server.enqueue(json(200, STATE));
        LoginActivity activity = launch();
        // The form is hidden at launch, before the state reply has arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.login_form_layout).getVisibility());
        TestSupport.waitFor(() -> activity.isFinishing());
        // The first request is the state call, so no login request came before it.
        assertEquals("/api/mobile/state", server.takeRequest().getPath());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
