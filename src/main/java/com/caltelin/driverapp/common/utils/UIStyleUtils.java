/*
 * Holds one progress dialog in a lazily created singleton, so showProgressingView and
 * hideProgressingView act on the same field from any screen. The rest are static helpers for
 * window flags, system typefaces, long toasts and two kinds of alert dialog. Both dialog builders
 * first ask canShowDialog, which rejects a null context or a finishing activity.
 */
package com.caltelin.driverapp.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Shared UI helpers: the modal progress view, window styling, typefaces, toasts and alert dialogs.
 */
public class UIStyleUtils {

    private static UIStyleUtils instance;

    /**
     * Set by show and cleared by hide. At most one dialog is tracked at a time, whichever activity
     * it belongs to.
     */
    private ProgressDialog mProgressDialog;

    public static synchronized UIStyleUtils getInstance() {
        if (instance == null) {
            instance = new UIStyleUtils();
        }
        return instance;
    }

    /**
     * Shows a modal progress dialog over the activity, replacing one still showing.
     */
    public void showProgressingView(Activity activity) {
        // Adding a window to a finishing activity fails, so the call does nothing in that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Dismissing first keeps repeated calls from stacking dialogs and losing track of an
        // earlier one.
        hideProgressingView(activity);
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage("Please wait...");
        // Neither Back nor an outside touch closes it; only hideProgressingView does.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Dismisses the progress dialog if one is showing; harmless otherwise.
     */
    public void hideProgressingView(Activity activity) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the window it belonged to is already gone
            e.printStackTrace();
        }
        // Cleared even when dismiss threw, so the next show starts fresh.
        mProgressDialog = null;
    }

    /**
     * Lets the activity's content draw behind transparent status and navigation bars.
     */
    public void transparentStatusAndNavigation(Activity activity) {
        Window window = activity.getWindow();
        // The layout flags extend the content under both bars, and LAYOUT_STABLE keeps the insets
        // steady as the bars show and hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // The translucent flags must be off and DRAWS_SYSTEM_BAR_BACKGROUNDS on for the
        // transparent bar colours below to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    public static Typeface setBoldFontType(Context context) {
        // These use system font family names, so no font assets are loaded.
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static Typeface setRegularFontType(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface setSemiBoldFontType(Context context) {
        // Semi-bold is produced by the medium family with the bold style.
        return Typeface.create("sans-serif-medium", Typeface.BOLD);
    }

    public static Typeface setMediumFontType(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface setRobotoMediumFontType(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static void showBannerToast(Context context, String message) {
        if (context == null) {
            return;
        }
        // A null context returns silently instead of throwing.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Informational dialog; both buttons just close it. No negative button when negative is "".
     */
    public static void showAlertDialog(Context context, String title, String message, String positive, String negative, boolean cancelable) {
        if (!canShowDialog(context)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, (dialog, which) -> dialog.dismiss());
        // A null or empty negative label shows only the positive button.
        if (negative != null && !negative.equals("")) {
            builder.setNegativeButton(negative, (dialog, which) -> dialog.dismiss());
        }
        builder.show();
    }

    /**
     * Dialog whose buttons report to callBacks: positive onAgreed, negative onDenied, and
     * dismissing it with Back or an outside touch onCanceled.
     */
    public static void showActionAlertDialog(Context context, String title, String message, String positive, String negative, final DialogActionCallBacks callBacks) {
        if (!canShowDialog(context)) {
            return;
        }
        // Button taps dismiss the dialog without cancelling it, so onCanceled fires only for Back
        // or an outside touch.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(positive, (dialog, which) -> callBacks.onAgreed())
                .setOnCancelListener(dialog -> callBacks.onCanceled());
        if (negative != null && !negative.equals("")) {
            builder.setNegativeButton(negative, (dialog, which) -> callBacks.onDenied());
        }
        builder.show();
    }

    private static boolean canShowDialog(Context context) {
        // Non-activity contexts pass; only a finishing activity is rejected.
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    /**
     * Callbacks of showActionAlertDialog; override the ones needed.
     */
    public static class DialogActionCallBacks {
        /**
         * These are empty defaults, so a subclass overrides only the outcomes it handles.
         */
        public void onAgreed() {
        }

        public void onDenied() {
        }

        public void onCanceled() {
        }
    }
}
