/*
 * Touch strokes accumulate in one Path that onDraw repaints, so every stroke since the last clear
 * stays visible. The constructor takes the sheet's Submit button and Clear label, and
 * onFirstStroke updates them once per drawing. clear resets that flag so the next touch updates
 * them again. save renders a whole view, so anything else that view shows is captured along with
 * the ink.
 */
package com.caltelin.driverapp.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltelin.driverapp.bookings.activities.BookingDetailsActivity;

import java.io.ByteArrayOutputStream;

/**
 * Drawing surface for the passenger's signature. The first stroke enables Submit and shows
 * Clear; save renders the drawing to PNG bytes and hands them to the screen given by type.
 */
public class SignatureView extends View {

    /**
     * This is in dp and is scaled by density in the constructor: at density 3 the stroke is 15 px
     * wide.
     */
    private static final float STROKE_WIDTH_DP = 5f;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final Button btnSubmit;
    private final TextView txtClear;
    private final FragmentCallback fragmentCallback;
    private final String type;
    /**
     * Set by the first ACTION_DOWN and reset only by clear; it stops the button updates from
     * repeating on every stroke.
     */
    private boolean hasSignature;

    public SignatureView(Context context, AttributeSet attrs, Button btnSubmit, TextView txtClear,
                         boolean isDarkMode, FragmentCallback fragmentCallback, String type) {
        super(context, attrs);
        this.btnSubmit = btnSubmit;
        this.txtClear = txtClear;
        this.fragmentCallback = fragmentCallback;
        this.type = type;

        paint.setAntiAlias(true);
        // The ink colour follows dark mode so that it contrasts with the background.
        paint.setColor(isDarkMode ? Color.WHITE : Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only down, move and up are handled. Any other action, such as cancel, returns false and
        // leaves the path unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // keep the bottom sheet from taking the drag
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // moveTo starts a new subpath, so separate strokes are not joined by a straight
                // line.
                path.moveTo(x, y);
                onFirstStroke();
                break;
            case MotionEvent.ACTION_MOVE:
                // Move events batch the points between frames. Adding the historical ones keeps
                // fast strokes curved instead of cutting straight chords.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // a plain tap still leaves a dot thanks to the round cap
                path.lineTo(x, y);
                break;
            default:
                return false;
        }
        // Triggers onDraw so that the new segment appears.
        invalidate();
        return true;
    }

    private void onFirstStroke() {
        if (hasSignature) {
            return;
        }
        hasSignature = true;
        if (btnSubmit != null) {
            btnSubmit.setEnabled(true);
            if (btnSubmit.getBackground() != null) {
                btnSubmit.getBackground().clearColorFilter();
            }
        }
        if (txtClear != null) {
            txtClear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the drawing and hides Clear; the sheet disables Submit itself.
     */
    public void clear() {
        path.reset();
        hasSignature = false;
        if (txtClear != null) {
            txtClear.setVisibility(View.GONE);
        }
        invalidate();
    }

    /**
     * Renders layout (or container, or this view) to a PNG and passes the bytes on: "rideFlow"
     * to fragmentCallback, "bookingDetails" to the hosting BookingDetailsActivity.
     */
    public void save(View container, LinearLayout layout) {
        // The order of preference is layout, then container, then this view.
        View target = layout != null ? layout : (container != null ? container : this);
        // Views that are not laid out yet report 0. For example, a target width of 0 with this
        // view at 600 gives 600, and if all are 0 the result is 1, because createBitmap rejects
        // zero sizes.
        int width = firstPositive(target.getWidth(), getWidth(), getMeasuredWidth());
        int height = firstPositive(target.getHeight(), getHeight(), getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        target.draw(canvas);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        // The bytes already sit in the stream, so the bitmap's pixels can be released before the
        // upload.
        bitmap.recycle();
        byte[] savedImage = outputStream.toByteArray();

        // Any other type value leaves the bytes unused.
        if ("rideFlow".equals(type)) {
            if (fragmentCallback != null) {
                fragmentCallback.uploadSignature(savedImage);
            }
        } else if ("bookingDetails".equals(type)) {
            // The check needs the context to be the activity itself; a wrapped context fails
            // instanceof, and then nothing is sent.
            if (getContext() instanceof BookingDetailsActivity) {
                ((BookingDetailsActivity) getContext()).uploadSignature(savedImage);
            }
        }
    }

    private static int firstPositive(int... sizes) {
        for (int size : sizes) {
            if (size > 0) {
                return size;
            }
        }
        return 1;
    }

    /**
     * Receiver of the PNG bytes when type is "rideFlow".
     */
    public interface FragmentCallback {
        void uploadSignature(byte[] savedImage);
    }
}
