/*
 * Empty type used as the element of the vehicle lists in the profile callbacks.
 */
package com.caltelin.driverapp.profile.models;

public class DriverVehicle {
}
