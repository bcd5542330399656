/*
 * A bottom sheet where a signature is drawn on a SignatureView that is added to signatureLayout.
 * The type, "rideFlow" or "bookingDetails", decides whether SignatureView receives the caller's
 * FragmentCallback. The type is kept in the arguments, so that after the system re-creates the
 * sheet with the no-argument constructor, onCreate can restore it and, for "rideFlow", take the
 * parent fragment as the callback. setupDialog holds the sheet in its expanded state. Submit hands
 * the layout to SignatureView.save and then dismisses the sheet, while Clear wipes the drawing and
 * disables Submit again.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.SignatureView;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.net.android.driver.R;

import java.lang.reflect.Field;

public class SignatureBottomSheetDialog extends BottomSheetDialogFragment {

    ProgressDialog mProgressDialog;
    Typeface boldTypeFace, regTypeFace, semiBoldTypeFace, mediumTypeFace;
    /**
     * Read in onCreateView and passed on to SignatureView.
     */
    boolean isDarkMode = false;
    SignatureView mSignatureView;
    /**
     * Restored from the arguments in onCreate, whichever constructor was used.
     */
    String type;
    /**
     * Set by the two-argument constructor, or taken from the parent fragment in onCreate for
     * "rideFlow".
     */
    SignatureView.FragmentCallback fragmentCallback;

    @BindView(R.id.lbl_signature)
    TextView lblSignature;
    @BindView(R.id.txt_clear)
    TextView txtClear;
    @BindView(R.id.lbl_sign_here)
    TextView lblSignHere;
    @BindView(R.id.lbl_terms)
    TextView lblTerms;
    @BindView(R.id.signature_view_layout)
    LinearLayout signatureLayout;
    @BindView(R.id.btnCancel)
    Button btnCancel;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    /**
     * Used by the system when it re-creates the sheet; type comes back from the arguments and the
     * callback from the parent fragment.
     */
    public SignatureBottomSheetDialog() {
    }

    /**
     * Keeps the type in the arguments as well, because only the arguments survive a re-creation.
     * The callback cannot be kept there, so onCreate gets it back from the parent fragment
     * instead.
     */
    public SignatureBottomSheetDialog(String type, SignatureView.FragmentCallback fragmentCallback) {
        this.type = type;
        this.fragmentCallback = fragmentCallback;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        type = requireArguments().getString("type");
        // The parent fragment must implement FragmentCallback, otherwise the cast throws
        // ClassCastException. RideFlowAddSignatureFragment implements it and shows the sheet
        // through its child fragment manager.
        if (fragmentCallback == null && "rideFlow".equals(type)) {
            fragmentCallback = (SignatureView.FragmentCallback) getParentFragment();
        }
        // setStyle is called in onCreate, which runs before the dialog is built.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.SignatureBottomSheetDialogStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Reads the dialog's private "behavior" field through reflection. If the field is missing or
     * cannot be read, the exception is printed and the sheet keeps its behavior unchanged.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {

        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        bottomSheetDialog.setContentView(R.layout.signature_bottom_sheet);

        try {
            // Keep the sheet expanded: dragging snaps it back to the expanded state
            Field behaviorField = bottomSheetDialog.getClass().getDeclaredField("behavior");
            behaviorField.setAccessible(true);
            BottomSheetBehavior behavior = (BottomSheetBehavior) behaviorField.get(bottomSheetDialog);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View view, int newState) {
                    // Any drag is answered by setting the expanded state again, so dragging does
                    // not collapse the sheet.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(View view, float v) {

                }
            });

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.signature_bottom_sheet, container, false);
        ButterKnife.bind(SignatureBottomSheetDialog.this, view);

        boldTypeFace = UIStyleUtils.setBoldFontType(getActivity());
        regTypeFace = UIStyleUtils.setRegularFontType(getActivity());
        semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(getActivity());
        mediumTypeFace = UIStyleUtils.setMediumFontType(getActivity());

        lblSignature.setTypeface(mediumTypeFace);
        txtClear.setTypeface(semiBoldTypeFace);
        lblSignHere.setTypeface(boldTypeFace);
        lblTerms.setTypeface(regTypeFace);
        btnCancel.setTypeface(mediumTypeFace);
        btnSubmit.setTypeface(mediumTypeFace);

        // The sheet opens with Clear hidden and Submit disabled; SignatureView is given both
        // views.
        txtClear.setVisibility(View.GONE);
        disableSubmitButton();
        //check app mode
        isDarkMode = FunctionUtils.getInstance().isDarkModeOn(getActivity());
        mProgressDialog = new ProgressDialog(getActivity());

        if (type.equals("rideFlow")) {
            // For "rideFlow", SignatureView gets the callback, so the saved signature can reach
            // the fragment that opened the sheet; "bookingDetails" passes null instead.
            mSignatureView = new SignatureView(getActivity(), null, btnSubmit, txtClear, isDarkMode, fragmentCallback, type);
        } else if (type.equals("bookingDetails")) {
            mSignatureView = new SignatureView(getActivity(), null, btnSubmit, txtClear, isDarkMode, null, type);
        }
        mSignatureView.setBackgroundColor(getResources().getColor(R.color.signature_bottom_sheet_bg));
        // The drawing view fills the whole signature layout.
        signatureLayout.addView(mSignatureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        txtClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("tag", "Panel Cleared");
                mSignatureView.clear();
                // After clearing, Submit is disabled again, just as when the sheet first opens.
                disableSubmitButton();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("tag", "Panel Saved");
                // The drawing cache is turned on before save is given the layout, as both the
                // container and the layout. The sheet is dismissed as soon as save returns.
                signatureLayout.setDrawingCacheEnabled(true);
                mSignatureView.save(signatureLayout, signatureLayout);
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("tag", "Panel Cancelled");
                dismiss();
            }
        });

        return view;
    }

    /**
     * Tints the Submit background with the dull primary colour and disables the button; used when
     * the sheet opens and after every clear.
     */
    void disableSubmitButton() {
        btnSubmit.getBackground().setColorFilter(getResources().getColor(R.color.color_primary_dull), PorterDuff.Mode.SRC_IN);
        btnSubmit.setEnabled(false);
    }
}
