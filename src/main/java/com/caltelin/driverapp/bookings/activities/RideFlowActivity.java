/*
 * Starts the ride flow by putting the signature step into the single fragment container. The
 * launching intent's extras go to that fragment unchanged, so later steps can read the same
 * bundle.
 */
package com.caltelin.driverapp.bookings.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.caltelin.driverapp.bookings.fragments.RideFlowAddSignatureFragment;
import com.net.android.driver.R;

/**
 * Hosts the ride-flow fragments; the intent's extras ("bookings") become their arguments.
 */
public class RideFlowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_flow);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment it already holds, so a second transaction here would swap in a blank copy.
        if (savedInstanceState == null) {
            Fragment fragment = new RideFlowAddSignatureFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                    .commit();
        }
    }
}
