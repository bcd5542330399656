/*
 * Fields mirror the JSON nesting, so a coordinate is read as results[i].geometry.location.lat; the
 * names keep the snake_case keys to bind without annotations.
 */
package com.caltelin.driverapp.common.models.placesId;

import java.util.List;

/**
 * Geocoding reply for a place_id.
 */
public class GooglePlacesGeocoding {

    public String status;
    public List<Result> results;

    public static class Result {
        public String formatted_address;
        public String place_id;
        public Geometry geometry;
    }

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }
}
