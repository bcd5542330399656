/*
 * Copies views out of an inflated layout into the fields of a HomeFragment, then clears them
 * again. The constructor looks up each view by resource id with Butterknife's
 * findRequiredViewAsType, which fails if an id is missing or the view has another type. unbind
 * clears every field it set. It can run only once: the target reference is the state that marks
 * whether bindings are live.
 */
package com.caltelin.driverapp.common.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.net.android.driver.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; it stays non-null until unbind, which uses null to mean
   * the bindings are already cleared.
   */
  private HomeFragment target;

  /**
   * Every lookup runs against source, so source must be the root of a layout that holds all the
   * ids below with matching view types, or construction stops at the first one that fails.
   */
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // The quoted field description is used only to name the field in the error message when a
    // lookup fails.
    target.chronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'chronometer'", Chronometer.class);
    // Field names and ids do not always match: mapView comes from R.id.map and rootLayout from
    // R.id.map_view_layout, so search by id when changing the layout.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.map_view_layout, "field 'rootLayout'", RelativeLayout.class);
    target.chatImg = Utils.findRequiredViewAsType(source, R.id.chat_img, "field 'chatImg'", ImageView.class);
    target.chronometerStatusImg = Utils.findRequiredViewAsType(source, R.id.status_symbol_img, "field 'chronometerStatusImg'", ImageView.class);
    target.profileImg = Utils.findRequiredViewAsType(source, R.id.imageView_avatar, "field 'profileImg'", ImageView.class);
    target.btnFlagDown = Utils.findRequiredViewAsType(source, R.id.btn_flagDown, "field 'btnFlagDown'", Button.class);
    target.textViewStart = Utils.findRequiredViewAsType(source, R.id.textView_start, "field 'textViewStart'", TextView.class);
    target.textViewNoLocation = Utils.findRequiredViewAsType(source, R.id.text_no_location, "field 'textViewNoLocation'", TextView.class);
    target.imgRecenter = Utils.findRequiredViewAsType(source, R.id.img_recenter, "field 'imgRecenter'", ImageView.class);
    target.imgBackFromNotification = Utils.findRequiredViewAsType(source, R.id.img_back_from_notification, "field 'imgBackFromNotification'", ImageView.class);
    target.chronometerLayout = Utils.findRequiredViewAsType(source, R.id.chronometer_layout, "field 'chronometerLayout'", LinearLayout.class);
    target.textProfileImage = Utils.findRequiredViewAsType(source, R.id.textView_profileImg, "field 'textProfileImage'", TextView.class);
    target.txtNoInternet = Utils.findRequiredViewAsType(source, R.id.txt_no_internet_msg, "field 'txtNoInternet'", TextView.class);
    target.noGPSLayout = Utils.findRequiredViewAsType(source, R.id.no_gps_layout, "field 'noGPSLayout'", RelativeLayout.class);
    target.notificationsOffLayout = Utils.findRequiredViewAsType(source, R.id.notifications_off_layout, "field 'notificationsOffLayout'", RelativeLayout.class);
    target.textNotificationsOff = Utils.findRequiredViewAsType(source, R.id.text_notifications_off, "field 'textNotificationsOff'", TextView.class);
    target.textNotificationsOffDescription = Utils.findRequiredViewAsType(source, R.id.text_notifications_off_description, "field 'textNotificationsOffDescription'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", RelativeLayout.class);
    // btnLocationSettings is bound to the id btnSettings, while the notification button uses
    // btnNotifySettings.
    target.btnLocationSettings = Utils.findRequiredViewAsType(source, R.id.btnSettings, "field 'btnLocationSettings'", Button.class);
    target.btnNotifySettings = Utils.findRequiredViewAsType(source, R.id.btnNotifySettings, "field 'btnNotifySettings'", Button.class);
    // txtSocketStatus comes from the generic id txt_status.
    target.txtSocketStatus = Utils.findRequiredViewAsType(source, R.id.txt_status, "field 'txtSocketStatus'", TextView.class);
    target.txtLocationData = Utils.findRequiredViewAsType(source, R.id.txt_location_data, "field 'txtLocationData'", TextView.class);
    target.txtLastShiftStatusReceived = Utils.findRequiredViewAsType(source, R.id.txt_last_shift_status, "field 'txtLastShiftStatusReceived'", TextView.class);
    target.statusIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.status_indicator_layout, "field 'statusIndicatorLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Taking a local copy and nulling this.target before clearing the fields makes a second call
    // hit the check below.
    HomeFragment target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field bound in the constructor is set back to null here, so the fragment keeps no
    // reference to these views; a new bound field needs a matching line in both places.
    target.chronometer = null;
    target.mapView = null;
    target.rootLayout = null;
    target.chatImg = null;
    target.chronometerStatusImg = null;
    target.profileImg = null;
    target.btnFlagDown = null;
    target.textViewStart = null;
    target.textViewNoLocation = null;
    target.imgRecenter = null;
    target.imgBackFromNotification = null;
    target.chronometerLayout = null;
    target.textProfileImage = null;
    target.txtNoInternet = null;
    target.noGPSLayout = null;
    target.notificationsOffLayout = null;
    target.textNotificationsOff = null;
    target.textNotificationsOffDescription = null;
    target.contentLayout = null;
    target.noInternetLayout = null;
    target.btnLocationSettings = null;
    target.btnNotifySettings = null;
    target.txtSocketStatus = null;
    target.txtLocationData = null;
    target.txtLastShiftStatusReceived = null;
    target.statusIndicatorLayout = null;
  }
}
