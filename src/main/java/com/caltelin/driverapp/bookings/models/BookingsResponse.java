/*
 * Declares no fields or methods; callbacks refer to it only as a type.
 */
package com.caltelin.driverapp.bookings.models;

public class BookingsResponse {
}
