/*
 * Model with no fields, used as the element type of the payment results.
 */
package com.caltelin.driverapp.driverstate.models;

public class DriverPayment {
}
