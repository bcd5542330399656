package com.caltelin.driverapp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper around the app's private preferences file.
 */
public class SharedPreferencesRepository {

    private static final String PREFS_NAME = "driver_app_prefs";

    private final SharedPreferences mSharedPreferences;

    public SharedPreferencesRepository(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is unset, so callers can call equals on the result.
     */
    public String getStringValue(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public void setBooleanValue(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean isOverlayPermissionDenied() {
        return mSharedPreferences.getBoolean("overlay_permission_denied", false);
    }
}
