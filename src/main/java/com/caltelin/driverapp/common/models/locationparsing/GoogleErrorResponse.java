package com.caltelin.driverapp.common.models.locationparsing;

/**
 * Google's error body, e.g. {"status":"REQUEST_DENIED","error_message":"..."}.
 */
public class GoogleErrorResponse {

    public String error_message;
    public String status;
}
