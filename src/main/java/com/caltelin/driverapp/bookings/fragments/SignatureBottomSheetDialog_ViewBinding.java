/*
 * Connects the seven annotated view fields of SignatureBottomSheetDialog to the views with
 * matching ids under the given root. findRequiredViewAsType fails with the quoted field
 * description if a view is missing or has the wrong type. unbind sets every field back to null.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.net.android.driver.R;

public class SignatureBottomSheetDialog_ViewBinding implements Unbinder {
  private SignatureBottomSheetDialog target;

  /**
   * The root passed in must be the inflated sheet layout, which holds all seven ids.
   */
  public SignatureBottomSheetDialog_ViewBinding(SignatureBottomSheetDialog target, View source) {
    this.target = target;

    target.lblSignature = Utils.findRequiredViewAsType(source, R.id.lbl_signature, "field 'lblSignature'", TextView.class);
    target.txtClear = Utils.findRequiredViewAsType(source, R.id.txt_clear, "field 'txtClear'", TextView.class);
    target.lblSignHere = Utils.findRequiredViewAsType(source, R.id.lbl_sign_here, "field 'lblSignHere'", TextView.class);
    target.lblTerms = Utils.findRequiredViewAsType(source, R.id.lbl_terms, "field 'lblTerms'", TextView.class);
    target.signatureLayout = Utils.findRequiredViewAsType(source, R.id.signature_view_layout, "field 'signatureLayout'", LinearLayout.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
  }

  @Override
  public void unbind() {
    SignatureBottomSheetDialog target = this.target;
    // A second unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblSignature = null;
    target.txtClear = null;
    target.lblSignHere = null;
    target.lblTerms = null;
    target.signatureLayout = null;
    target.btnCancel = null;
    target.btnSubmit = null;
  }
}
