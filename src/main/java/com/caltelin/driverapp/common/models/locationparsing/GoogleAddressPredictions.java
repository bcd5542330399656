/*
 * Public fields named after the JSON keys so they bind without annotations; status is Google's
 * result code string.
 */
package com.caltelin.driverapp.common.models.locationparsing;

import java.util.List;

/**
 * Places autocomplete reply.
 */
public class GoogleAddressPredictions {

    public String status;
    public List<Prediction> predictions;

    public static class Prediction {
        public String description;
        public String place_id;
    }
}
