package com.caltelin.driverapp.common.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Fired by the repeating alarm that ApplicationService schedules; asks the service to re-check
 * the driver state.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("start location update".equals(intent.getAction())) {
            Intent serviceIntent = new Intent(context, ApplicationService.class);
            serviceIntent.setAction("start location update");
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }
}
