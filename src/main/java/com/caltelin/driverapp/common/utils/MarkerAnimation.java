/*
 * Moves a map marker smoothly. A 0-to-1 animator runs, and on every frame the marker is placed
 * where the interpolator puts it between its start and the target.
 */
package com.caltelin.driverapp.common.utils;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerAnimation {

    private static final long ANIMATION_DURATION = 1000;

    /**
     * Slides the marker from its current position to finalPosition over one second.
     */
    public static void animateMarkerToCurrentLocation(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        // The start is captured once, so every frame interpolates from the same origin rather than
        // from the already moved marker.
        final LatLng startPosition = marker.getPosition();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(ANIMATION_DURATION);
        // With linear timing, the frame at 500 ms gets fraction 0.5 and the marker sits at the
        // midpoint.
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(animation ->
                marker.setPosition(latLngInterpolator.interpolate(animation.getAnimatedFraction(), startPosition, finalPosition)));
        valueAnimator.start();
    }
}
