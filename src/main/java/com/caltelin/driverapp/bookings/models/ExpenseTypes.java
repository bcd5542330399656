/*
 * An expense type offered in the add-expense spinner; its id is the value addExpense sends.
 */
package com.caltelin.driverapp.bookings.models;

public class ExpenseTypes {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // Shown by the expense type spinner
    @Override
    public String toString() {
        return name;
    }
}
