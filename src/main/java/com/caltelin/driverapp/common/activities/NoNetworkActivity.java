/*
 * Blocking screen whose text comes from the "message" extra or a default; Retry re-checks
 * connectivity through FunctionUtils on each tap.
 */
package com.caltelin.driverapp.common.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.net.android.driver.R;

/**
 * Shown when there is no internet, and as the error screen of FunctionUtils.showErrorScreen.
 * Retry closes it once connected; Back works only when "can_go_back" allows it.
 */
public class NoNetworkActivity extends AppCompatActivity {

    /**
     * The extra defaults to true, so Back is blocked only when a caller explicitly passes false.
     */
    boolean canGoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
        String message = getIntent().getStringExtra("message");
        canGoBack = getIntent().getBooleanExtra("can_go_back", true);
        TextView txtMessage = findViewById(R.id.txt_no_network_msg);
        txtMessage.setText(message != null ? message : getString(R.string.no_internet_message));
        findViewById(R.id.btn_retry).setOnClickListener(v -> {
            if (FunctionUtils.isInternetConnected(this)) {
                // Finishing returns to whatever screen opened this one; nothing is reloaded here.
                finish();
            } else {
                UIStyleUtils.showBannerToast(this, getString(R.string.still_no_internet_message));
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (canGoBack) {
            // When canGoBack is false the key press is swallowed, leaving Retry as the only way
            // out.
            super.onBackPressed();
        }
    }
}
