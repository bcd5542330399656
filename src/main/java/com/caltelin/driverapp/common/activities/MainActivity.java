/*
 * Activity that owns HomeFragment and routes work to it. On first creation it adds the fragment
 * synchronously and copies the current booking from the cached MobileState; after the fragments
 * resume, it hands that booking to HomeFragment once. The shift sheet sends the chosen status
 * through a fresh DriverStatePresenter whose callbacks go to homeFragment, and returns from
 * location settings and the overlay screen are handled here.
 */
package com.caltelin.driverapp.common.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.fragments.HomeFragment;
import com.caltelin.driverapp.common.models.CurrentBooking;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.driverstate.contract.DriverStateContract;
import com.caltelin.driverapp.driverstate.presenter.DriverStatePresenter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.net.android.driver.R;

/**
 * Hosts HomeFragment and the shift sheet. Activity results started by HomeFragment through this
 * activity (location settings, overlay permission) come back here.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Compared in onActivityResult to recognise the return from the overlay permission screen.
     */
    public static final int REQUEST_OVERLAY_CODE = 177;

    /**
     * Set in both branches of onCreate, so every later use finds the attached fragment.
     */
    HomeFragment homeFragment;
    /**
     * Booking in progress at launch; opened once HomeFragment has resumed, then cleared.
     */
    CurrentBooking pendingBooking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only the first creation adds the fragment, because after recreation the FragmentManager
        // restores it and a second add would duplicate it; pendingBooking is not saved, so a
        // recreated activity does not reopen the booking.
        if (savedInstanceState == null) {
            homeFragment = new HomeFragment();
            // commitNow attaches the fragment before onCreate returns, so later calls on
            // homeFragment act on an attached fragment.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, homeFragment, HomeFragment.class.getSimpleName())
                    .commitNow();
            MobileState mobileState = ApplicationClass.getInstance().getMobileState();
            if (mobileState != null) {
                pendingBooking = mobileState.getCurrentBooking();
            }
        } else {
            homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.home_container);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Cleared before navigating, so a later resume does not open the same booking again.
        if (pendingBooking != null) {
            CurrentBooking currentBooking = pendingBooking;
            pendingBooking = null;
            homeFragment.navigateToRideFlowPage(currentBooking);
        }
    }

    /**
     * Shift actions by the stored status: "Back online" while on a break, else "Take a break";
     * "Go offline" always. Results land in HomeFragment.
     */
    public void openBottomSheet() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_shift, null);
        TextView txtBreak = sheetView.findViewById(R.id.txt_shift_break);
        TextView txtOffline = sheetView.findViewById(R.id.txt_shift_offline);
        MobileState mobileState = ApplicationClass.getInstance().getMobileState();
        // A missing state counts as not on break; only the exact string "OnBreak" switches the
        // labels.
        final boolean isOnBreak = mobileState != null && "OnBreak".equals(mobileState.getDriverStatus());
        txtBreak.setText(isOnBreak ? R.string.label_back_online : R.string.label_take_break);
        // When on break the tap sends "Available", otherwise "OnBreak"; for example, a driver with
        // status "Available" sees Take a break and moves to "OnBreak".
        txtBreak.setOnClickListener(v -> changeDriverStatus(bottomSheetDialog, isOnBreak ? "Available" : "OnBreak"));
        txtOffline.setOnClickListener(v -> changeDriverStatus(bottomSheetDialog, "Offline"));
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
    }

    void changeDriverStatus(BottomSheetDialog bottomSheetDialog, String status) {
        bottomSheetDialog.dismiss();
        UIStyleUtils.getInstance().showProgressingView(this);
        DriverStateContract driverStateContract = new DriverStatePresenter(this, homeFragment);
        String accessToken = ApplicationClass.getInstance().getAccessToken();
        // Any status other than "Available" and "OnBreak" means offline; the sheet passes only
        // these three strings.
        if (status.equals("Available")) {
            driverStateContract.makeDriverStatusOnline(accessToken);
        } else if (status.equals("OnBreak")) {
            driverStateContract.makeDriverStatusOnBreak(accessToken);
        } else {
            driverStateContract.makeDriverStatusOffline(accessToken);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HomeFragment.REQUEST_LOCATION_CODE) {
            // Any result other than OK, including the user backing out, counts as refused and is
            // reported with a fixed message.
            if (resultCode == RESULT_OK) {
                homeFragment.reloadFragment();
            } else {
                homeFragment.handleNoLocationPermission("Location is required to continue using the app");
            }
        } else if (requestCode == REQUEST_OVERLAY_CODE) {
            // A refusal is remembered so HomeFragment does not ask again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                ApplicationClass.getInstance().getSharedPrefsInstance(this).setBooleanValue("overlay_permission_denied", true);
            }
        }
    }
}
