/*
 * Stateless helpers reached through a lazily built singleton, plus a few static device checks. It
 * parses UTC timestamps for token expiry and elapsed minutes, and formats money-style decimals. It
 * queries system services for dark mode, running services, notification channel state,
 * connectivity and location providers. It also pulls a readable message out of a failed Retrofit
 * response and opens the error screen. Every check that needs a system service returns false when
 * that service is absent.
 */
package com.caltelin.driverapp.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.caltelin.driverapp.common.activities.NoNetworkActivity;
import com.caltelin.driverapp.common.constants.ClassConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.net.android.driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Response;

/**
 * Small checks and conversions shared by the screens: time, formatting, device state.
 */
public class FunctionUtils {

    /**
     * The 'Z' is quoted as literal text, so the offset comes from the UTC zone that parseUtc sets,
     * not from the string.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static FunctionUtils instance;

    /**
     * Synchronized so that two threads calling at once cannot each build an instance.
     */
    public static synchronized FunctionUtils getInstance() {
        if (instance == null) {
            instance = new FunctionUtils();
        }
        return instance;
    }

    private Date parseUtc(String dateTime, String format) throws ParseException {
        // A fresh formatter is made on every call because SimpleDateFormat is not thread-safe, and
        // Locale.US keeps parsing the same on any device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.parse(dateTime);
    }

    /**
     * Minutes elapsed from the given UTC time until now (negative when it lies ahead); 0 when
     * the time cannot be parsed.
     */
    public long calculateTimeDifferenceInMinutes(String dateTime, String format) {
        try {
            Date date = parseUtc(dateTime, format);
            // Integer division truncates toward zero: 90 seconds ago gives 1, and 150 seconds
            // ahead gives -2.
            return (System.currentTimeMillis() - date.getTime()) / (60 * 1000);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 12.5 gives "12.50".
     */
    public String convertToTwoDecimalDigits(Double value) {
        // Locale.US keeps the decimal separator a dot on devices whose locale uses a comma.
        return String.format(Locale.US, "%.2f", value);
    }

    public boolean isDarkModeOn(Context context) {
        // uiMode also carries device-type bits, so the mask keeps only the night bits before
        // comparing.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Since Android 8 this lists only the caller's own services, which is enough to find one
        // of this app's services by class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the app's notifications are on and the tracking channel is not blocked.
     */
    public boolean isNotificationChannelEnabled(Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(ClassConstants.CHANNEL_ID);
            // A channel that has not been created yet counts as enabled. Before Android 8 there
            // are no channels, so the app-wide switch above decides.
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    /**
     * True while the token's UTC expiry time is still ahead.
     */
    public boolean isValidToken(String expires) {
        if (expires == null) {
            return false;
        }
        try {
            // The exact expiry instant already counts as invalid, because after is strict.
            return parseUtc(expires, SERVER_DATE_FORMAT).after(new Date());
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the error screen with the common error message; canGoBack says whether Back may
     * leave it.
     */
    public void showErrorScreen(Context context, boolean canGoBack) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, NoNetworkActivity.class);
        intent.putExtra("message", context.getString(R.string.common_error_message));
        intent.putExtra("can_go_back", canGoBack);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context without NEW_TASK throws, so
            // services and application contexts need the flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Either provider being on is enough, so network-only location counts as enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Reads "message" from an error body, else falls back to common_error_message.
     */
    public String getErrorMessage(Context context, Response<?> response) {
        try {
            if (response.errorBody() != null) {
                // errorBody can be read only once. Non-JSON text, or JSON that is not an object,
                // throws and falls through to the default message.
                JsonObject error = new Gson().fromJson(response.errorBody().string(), JsonObject.class);
                // A message that is present but JSON null, or an object rather than a string,
                // leads to the default message instead of a crash (the latter through the catch).
                if (error != null && error.has("message") && !error.get("message").isJsonNull()) {
                    return error.get("message").getAsString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getString(R.string.common_error_message);
    }
}
