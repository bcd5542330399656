/*
 * Connects each annotated view field of RideFlowAddSignatureFragment to the view with the matching
 * id under the given root, and clears those fields again on unbind. Utils.findRequiredViewAsType
 * fails with the quoted field description if a view is missing or has the wrong type.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.net.android.driver.R;

public class RideFlowAddSignatureFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null and so marks the bindings as cleared.
   */
  private RideFlowAddSignatureFragment target;

  /**
   * Fills all sixteen view fields at once, so the layout passed in must contain every one of these
   * ids.
   */
  public RideFlowAddSignatureFragment_ViewBinding(RideFlowAddSignatureFragment target,
      View source) {
    this.target = target;

    target.lblPaymentMode = Utils.findRequiredViewAsType(source, R.id.lbl_payment_mode, "field 'lblPaymentMode'", TextView.class);
    target.txtPaymentMode = Utils.findRequiredViewAsType(source, R.id.txt_payment_mode, "field 'txtPaymentMode'", TextView.class);
    target.seeRideSummary = Utils.findRequiredViewAsType(source, R.id.see_ride_layout, "field 'seeRideSummary'", FrameLayout.class);
    target.btnRideSummary = Utils.findRequiredViewAsType(source, R.id.btnRideSummary, "field 'btnRideSummary'", TextView.class);
    target.signatureViewImg = Utils.findRequiredViewAsType(source, R.id.signature_view_img, "field 'signatureViewImg'", ImageView.class);
    target.signatureImgLayout = Utils.findRequiredViewAsType(source, R.id.signature_img_layout, "field 'signatureImgLayout'", RelativeLayout.class);
    target.signatureViewLayout = Utils.findRequiredViewAsType(source, R.id.signature_view_layout, "field 'signatureViewLayout'", LinearLayout.class);
    target.lblSignHere = Utils.findRequiredViewAsType(source, R.id.lbl_sign_here, "field 'lblSignHere'", TextView.class);
    target.lblTerms = Utils.findRequiredViewAsType(source, R.id.lbl_terms, "field 'lblTerms'", TextView.class);
    target.btnProceed = Utils.findRequiredViewAsType(source, R.id.btnProceed, "field 'btnProceed'", Button.class);
    target.lblCustomerSign = Utils.findRequiredViewAsType(source, R.id.lbl_customer_sign, "field 'lblCustomerSign'", TextView.class);
    target.addSignLayout = Utils.findRequiredViewAsType(source, R.id.add_sign_layout, "field 'addSignLayout'", LinearLayout.class);
    target.btnAddSign = Utils.findRequiredViewAsType(source, R.id.floating_btn_add_signature, "field 'btnAddSign'", FloatingActionButton.class);
    target.txtAddSign = Utils.findRequiredViewAsType(source, R.id.txt_add_signature, "field 'txtAddSign'", TextView.class);
    target.signatureInfoLayout = Utils.findRequiredViewAsType(source, R.id.signature_info_layout, "field 'signatureInfoLayout'", LinearLayout.class);
    target.imgProgressBar = Utils.findRequiredViewAsType(source, R.id.img_progressBar, "field 'imgProgressBar'", ProgressBar.class);
  }

  /**
   * Sets every bound field back to null, so the fragment's views can no longer be reached through
   * them.
   */
  @Override
  public void unbind() {
    RideFlowAddSignatureFragment target = this.target;
    // A second call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so that even a repeated call cannot reach the fragment.
    this.target = null;

    target.lblPaymentMode = null;
    target.txtPaymentMode = null;
    target.seeRideSummary = null;
    target.btnRideSummary = null;
    target.signatureViewImg = null;
    target.signatureImgLayout = null;
    target.signatureViewLayout = null;
    target.lblSignHere = null;
    target.lblTerms = null;
    target.btnProceed = null;
    target.lblCustomerSign = null;
    target.addSignLayout = null;
    target.btnAddSign = null;
    target.txtAddSign = null;
    target.signatureInfoLayout = null;
    target.imgProgressBar = null;
  }
}
