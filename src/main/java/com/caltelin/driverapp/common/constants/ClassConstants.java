package com.caltelin.driverapp.common.constants;

public class ClassConstants {

    /** Request code of the PendingIntent behind the repeating driver-state alarm. */
    public static final int ALARM_INTENT_REQUEST_CODE = 1001;
    /** Notification channel of the location tracking service. */
    public static final String CHANNEL_ID = "driver_tracking_channel";
}
