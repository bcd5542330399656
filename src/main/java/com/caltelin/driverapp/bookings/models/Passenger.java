/*
 * The passenger's first name and surname, Serializable because the serialized RideFlowDetails
 * holds it.
 */
package com.caltelin.driverapp.bookings.models;

import java.io.Serializable;

public class Passenger implements Serializable {

    private String firstname;
    private String surname;

    public String getFirstname() {
        return firstname;
    }

    public String getSurname() {
        return surname;
    }
}
