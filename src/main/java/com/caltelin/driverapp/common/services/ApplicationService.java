/*
 * Service controlled by three intent actions that share the messenger and locationManager fields.
 * "start_service" must come first: it stores the Messenger, registers location listeners and arms
 * the repeating alarm. Each later "start location update" runs one asynchronous driver-state
 * fetch, and "stop_service" unregisters location updates and stops. Every start, whatever its
 * action, first promotes the service to the foreground with the same notification.
 */
package com.caltelin.driverapp.common.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.constants.ClassConstants;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.net.android.driver.R;

import retrofit2.Response;

/**
 * Foreground service that tracks the driver while on shift. Location fixes and an Offline
 * driver state (checked every minute through AlarmReceiver) are sent to HomeFragment through
 * the Messenger passed with "start_service".
 */
public class ApplicationService extends Service implements LocationListener {

    /**
     * A fixed non-zero id, as startForeground requires, so repeated starts update one notification
     * instead of adding more.
     */
    private static final int NOTIFICATION_ID = 1;
    /** msg.what values read by HomeFragment.MessageHandler */
    private static final int LOCATION_CHANGED = 1;
    /**
     * Carries the status string as obj, which here is always "Offline"; location messages carry
     * the Location.
     */
    private static final int DRIVER_STATE_CHANGED = 2;
    /**
     * At least 5 000 ms between fixes per provider; the distance threshold passed with it is 0, so
     * time alone throttles updates.
     */
    private static final long LOCATION_INTERVAL = 5000;
    /**
     * 60 000 ms, one minute; repeating alarms are inexact since API 19, so the real spacing can
     * drift.
     */
    private static final long ALARM_INTERVAL = 60 * 1000;

    /**
     * Set only by "start_service" and held in memory, so after a process restart it is null until
     * tracking is started again.
     */
    private Messenger messenger;
    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start must promote the service, since callers use startForegroundService.
        startForeground(NOTIFICATION_ID, buildNotification());
        // A null intent or an unknown action leaves the service in the foreground without doing
        // anything else.
        String action = intent != null ? intent.getAction() : null;
        if ("start_service".equals(action)) {
            // A repeated "start_service" replaces the messenger and re-arms the alarm;
            // AlarmManager cancels an earlier alarm for the same PendingIntent.
            messenger = intent.getParcelableExtra("handler");
            requestLocationUpdates();
            scheduleDriverStateAlarm();
        } else if ("start location update".equals(action)) {
            if (messenger != null) {
                checkDriverState();
            } else {
                // the screen that started tracking is gone (the process was restarted)
                stopSelf();
            }
        } else if ("stop_service".equals(action)) {
            // Updates are removed before stopping, so no further fix is sent to the messenger;
            // stopForeground(true) also removes the notification.
            removeLocationUpdates();
            stopForeground(true);
            stopSelf();
        }
        // The system does not recreate the service after killing it; a later alarm starts it
        // fresh, with messenger null.
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        // Channels exist only from API 26; creating one that already exists only updates it, so
        // doing it on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ClassConstants.CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        // Below API 26 the channel id is ignored and the low priority applies instead; ongoing
        // keeps the user from swiping the notification away.
        return new NotificationCompat.Builder(this, ClassConstants.CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_car_marker)
                .setContentTitle(getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .build();
    }

    private void requestLocationUpdates() {
        // Without fine location this returns quietly: the service stays in the foreground and the
        // alarm is still armed, but no fixes arrive.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // FunctionUtils.isLocationEnabled accepts either provider
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Each enabled provider gets the same listener, so with GPS and network both
                    // on, fixes from both are forwarded interleaved; callbacks run on the main
                    // looper.
                    locationManager.requestLocationUpdates(provider, LOCATION_INTERVAL, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // An exception ends the loop, so, for example, a GPS failure leaves the network
            // provider unregistered.
            e.printStackTrace();
        }
    }

    private void removeLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * The same PendingIntent (request code, receiver and action) is cancelled by
     * HomeFragment.stopLocationService.
     */
    private void scheduleDriverStateAlarm() {
        // RTC_WAKEUP wakes the device; scheduled at time T, the alarm first fires near T+60 s and
        // then every minute, and FLAG_UPDATE_CURRENT keeps a single PendingIntent.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmIntent.setAction("start location update");
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, ClassConstants.ALARM_INTENT_REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_INTERVAL, ALARM_INTERVAL, alarmPendingIntent);
    }

    /**
     * Fetches the driver state; when the server has put the driver Offline, HomeFragment is told.
     */
    private void checkDriverState() {
        // A new presenter is made per check; only the success callback acts, and failures are
        // dropped, leaving the next alarm as the retry.
        CommonPresenter commonPresenter = new CommonPresenter(this);
        commonPresenter.setOnGetInitialStateListener(new CommonPresenter.viewInteract() {
            @Override
            public void onSuccessInitialState(Response<MobileState> response) {
                if (response.body() != null && "Offline".equals(response.body().getDriverStatus())) {
                    sendMessage(DRIVER_STATE_CHANGED, response.body().getDriverStatus());
                }
            }

            @Override
            public void onFailureInitialState() {
            }

            @Override
            public void onSuccessGooglePredictions(GoogleAddressPredictions response) {
            }

            @Override
            public void onGooglePredictionsFailure(String errorMessage) {
            }

            @Override
            public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding response) {
            }
        });
        // The listener is set before this call, so it is in place when the reply arrives.
        commonPresenter.getInitialStateInBackground(ApplicationClass.getInstance().getAccessToken());
    }

    private void sendMessage(int what, Object obj) {
        if (messenger == null) {
            return;
        }
        try {
            // A null target is fine because Messenger.send delivers to its own Handler; a
            // RemoteException is only logged.
            messenger.send(Message.obtain(null, what, obj));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored before sending, so ApplicationClass has it even when no messenger is
        // set.
        ApplicationClass.getInstance().setLocation(location);
        sendMessage(LOCATION_CHANGED, location);
    }

    // The three below are abstract before API 30.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
