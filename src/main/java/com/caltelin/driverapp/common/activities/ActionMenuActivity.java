/*
 * Screen showing the driver's name and a Home entry; the Home tap and the Back key both start
 * MainActivity and finish this screen.
 */
package com.caltelin.driverapp.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.google.gson.Gson;
import com.net.android.driver.R;

/**
 * Menu opened from Home's avatar. Home finished itself, so leaving this screen starts it again.
 */
public class ActionMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_menu);
        TextView txtDriverName = findViewById(R.id.txt_driver_name);
        txtDriverName.setText(getDriverName());
        findViewById(R.id.txt_menu_home).setOnClickListener(v -> goHome());
    }

    /**
     * Prefers the cached profile's name, then the name in the stored "login_response" JSON, and
     * falls back to ""; an empty profile name falls through to the stored login.
     */
    String getDriverName() {
        DriverProfile driverProfile = ApplicationClass.getInstance().getDriverProfile();
        if (driverProfile != null && !TextUtils.isEmpty(driverProfile.getName())) {
            return driverProfile.getName();
        }
        // Malformed stored JSON makes Gson throw, which is caught and logged, so the screen shows
        // an empty name instead of crashing.
        try {
            String loginResponse = ApplicationClass.getInstance().getSharedPrefsInstance(this).getStringValue("login_response");
            LoginResponse loginResponseData = new Gson().fromJson(loginResponse, LoginResponse.class);
            if (loginResponseData != null && loginResponseData.getName() != null) {
                return loginResponseData.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    void goHome() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing after the start keeps this menu off the back stack.
        finish();
    }

    @Override
    public void onBackPressed() {
        goHome();
    }
}
