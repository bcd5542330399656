/*
 * Runs an end-to-end check against a separate Node process rather than MockWebServer. Before each
 * test the script starts on port 8090 with its data file. The test waits until the script's log
 * reports it is listening, and afterwards the process is killed. The single test signs in through
 * the real login screen and confirms the main screen was started. It also checks that an Offline
 * status and an unexpired login were stored. It then opens the details screen for a fixed booking
 * id and checks fields filled from the stub's data.
 */
package com.caltelin.driverapp;

import static com.caltelin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.activities.BookingDetailsActivity;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.google.gson.Gson;
import com.net.android.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The app, started as the README says, against stubs/server.js and its sample data. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    /**
     * Booking id that must exist in the stub's data file, since the details screen loads the
     * booking by this id.
     */
    static final String B1 = "b1f0c2a4-0001-4c1e-9a11-000000000001";
    ApplicationClass app = ApplicationClass.getInstance();
    Process server;

    @Before
    public void startServer() throws Exception {
        // The server's output goes to a temp file so the readiness check can search it.
        Path log = Files.createTempFile("stub", ".log");
        try {
            // The port must equal TestSupport.PORT, the port the app's base URL targets.
            server = new ProcessBuilder("node", "stubs/server.js", "--port", "8090", "--data", "stubs/data.json")
                    .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        } catch (IOException e) {
            // A launch failure becomes an assertion error that names the missing executable.
            throw new AssertionError("node (Node.js 20) must be on the PATH for stubs/server.js", e);
        }
        // Waiting ends when the process dies or logs listening. waitFor gives up after 250 polls
        // of 20 ms, about five seconds.
        waitFor(() -> !server.isAlive() || listening(log)); // not just any server on the port
        // A process that exited early fails here, with its whole log in the failure message.
        assertTrue("stubs/server.js stopped: " + Files.readString(log), server.isAlive());
    }

    /**
     * An IO error while reading the log counts as not ready yet, so polling continues.
     */
    static boolean listening(Path log) {
        try {
            return Files.readString(log).contains("listening");
        } catch (IOException e) {
            return false;
        }
    }

    @After
    public void stopServer() throws Exception {
        // server is null when start threw, and then there is nothing to stop.
        if (server != null) {
            server.destroy();
            // Waiting for exit frees port 8090 before the next test launches its own process.
            server.waitFor();
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signInLoadsTheStateAndABookingIsShown() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText("driver1");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.btn_sign_in).performClick();
        // The login screen finishes only after the sign-in chain has completed.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Offline", app.getMobileState().getDriverStatus());
        String stored = app.getSharedPrefsInstance(app).getStringValue("login_response");
        // The stored expiry must still be judged valid, so the stub has to issue an expiry in the
        // future.
        assertTrue(FunctionUtils.getInstance().isValidToken(new Gson().fromJson(stored, LoginResponse.class).getExpires()));

        RideFlowDetails ride = new RideFlowDetails();
        ride.setId(B1);
        Intent intent = new Intent(app, BookingDetailsActivity.class).putExtra("bookings", ride)
                .putExtra("position", 0).putExtra("type", "upcoming");
        BookingDetailsActivity details = Robolectric.buildActivity(BookingDetailsActivity.class, intent).setup().get();
        // The local id appears only once the details reply has arrived, so the test polls for it.
        waitFor(() -> text(details, R.id.txtBookingLocalId).equals("# 1001"));
        assertEquals("Jane Doe", text(details, R.id.txt_passengerName));
        assertEquals("Heathrow Airport Terminal 5, London, UK", text(details, R.id.txt_drop));
        // The acknowledge button is visible, so the stub's booking must need acknowledging.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_ack).getVisibility());
        assertFalse(details.isFinishing());
    }
}
