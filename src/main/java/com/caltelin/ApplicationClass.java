/*
 * Holds the process-wide services and the in-memory state that screens share. The preferences
 * repository and two Retrofit clients, one per base URL, are built lazily on first request under
 * this object's lock and then reused. The ride, profile, mobile state, location and token flag are
 * plain fields: the setters only assign them, nothing here writes them to storage, and they start
 * out null or false in each new process. The access token is not cached; getAccessToken parses the
 * stored login JSON on every call.
 */
package com.caltelin;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.net.android.driver.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application singleton: holds the Retrofit clients, the shared preferences and the in-memory
 * state (mobile state, current ride, driver profile, last location) shared between screens.
 */
public class ApplicationClass extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null for any code that runs before the
     * application object is created.
     */
    private static ApplicationClass instance;

    /**
     * Separate clients keep the app's API and the Google API on their own base URLs; each stays
     * null until its first getter call.
     */
    private Retrofit retrofit, googleRetrofit;
    private SharedPreferencesRepository mPreferencesRepository;
    private MobileState mobileState;
    private RideFlowDetails rideFlowDetails;
    private DriverProfile driverProfile;
    private Location location;
    private boolean isFCMTokenUpdated;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so code that runs after this line, including other classes using
        // getInstance, finds the application object.
        instance = this;
        // no theme chosen yet: follow the system's dark mode
        if (getSharedPrefsInstance(this).getStringValue("app_theme").equals("")) {
            getSharedPrefsInstance(this).setStringValue("app_theme", "auto");
        }
    }

    public static ApplicationClass getInstance() {
        return instance;
    }

    public UIStyleUtils getUtilsClassInstance() {
        return UIStyleUtils.getInstance();
    }

    /**
     * The context argument is ignored; the repository is always built with the application
     * context, so an Activity passed in is never held. The lock stops two threads from each
     * creating a repository.
     */
    public synchronized SharedPreferencesRepository getSharedPrefsInstance(Context context) {
        if (mPreferencesRepository == null) {
            mPreferencesRepository = new SharedPreferencesRepository(getApplicationContext());
        }
        return mPreferencesRepository;
    }

    /**
     * The client is built once and shared, but every call returns a new service proxy from
     * retrofit.create.
     */
    public synchronized <T> T getRetrofitInstance(Class<T> service) {
        if (retrofit == null) {
            retrofit = buildRetrofit(getString(R.string.api_base_url));
        }
        return retrofit.create(service);
    }

    /**
     * Same pattern as getRetrofitInstance, but against the Google base URL resource.
     */
    public synchronized <T> T getGoogleInstance(Class<T> service) {
        if (googleRetrofit == null) {
            googleRetrofit = buildRetrofit(getString(R.string.google_api_base_url));
        }
        return googleRetrofit.create(service);
    }

    /**
     * The Gson converter turns JSON bodies into the model classes by field name, and request maps
     * into JSON objects.
     */
    private Retrofit buildRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // callbacks touch views, so they always run on the main thread
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .build();
    }

    /**
     * Access token of the stored "login_response", or null when nobody is logged in.
     */
    public String getAccessToken() {
        String loginResponse = getSharedPrefsInstance(this).getStringValue("login_response");
        // An empty stored value is treated as no login, and the parse is skipped.
        if (loginResponse.equals("")) {
            return null;
        }
        try {
            LoginResponse loginResponseData = new Gson().fromJson(loginResponse, LoginResponse.class);
            // fromJson can give null, for example for a body that is only the JSON literal null,
            // so the null check comes before reading the token.
            return loginResponseData != null ? loginResponseData.getAccessToken() : null;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Malformed JSON gives null instead of an exception, so callers must handle a null
            // token either way.
            return null;
        }
    }

    public MobileState getMobileState() {
        return mobileState;
    }

    public void setMobileState(MobileState mobileState) {
        this.mobileState = mobileState;
    }

    public RideFlowDetails getRideFlowDetails() {
        return rideFlowDetails;
    }

    public void setRideFlowDetails(RideFlowDetails rideFlowDetails) {
        this.rideFlowDetails = rideFlowDetails;
    }

    public DriverProfile getDriverProfile() {
        return driverProfile;
    }

    public void setDriverProfile(DriverProfile driverProfile) {
        this.driverProfile = driverProfile;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Only the last value set is kept; both flag-down screens refuse to send a request while this
     * is null.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isFCMTokenUpdated() {
        return isFCMTokenUpdated;
    }

    public void setIsFCMTokenUpdated(boolean isFCMTokenUpdated) {
        this.isFCMTokenUpdated = isFCMTokenUpdated;
    }
}
