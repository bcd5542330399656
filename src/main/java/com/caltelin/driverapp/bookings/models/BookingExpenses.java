/*
 * One expense on a booking. ExpensesListRecyclerAdapter shows its type text and its boxed amount,
 * which may be null.
 */
package com.caltelin.driverapp.bookings.models;

public class BookingExpenses {

    private String id;
    private String expenseType;
    private Double amount;

    public String getId() {
        return id;
    }

    public String getExpenseType() {
        return expenseType;
    }

    public Double getAmount() {
        return amount;
    }
}
