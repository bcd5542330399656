/*
 * Interface for computing a point partway between two coordinates, so animations can choose how
 * the path is traced.
 */
package com.caltelin.driverapp.common.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

public interface LatLngInterpolator {

    /**
     * A fraction of 0 should give a and 1 should give b.
     */
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Follows the great circle between the two points.
     */
    class Spherical implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            return SphericalUtil.interpolate(a, b, fraction);
        }
    }
}
