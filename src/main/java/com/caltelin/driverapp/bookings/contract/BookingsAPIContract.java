/*
 * Lists the booking actions a screen can request. Every method returns void, so results come back
 * through the presenter's ViewInteract callbacks, as the fragments here use them.
 */
package com.caltelin.driverapp.bookings.contract;

public interface BookingsAPIContract {

    void fetchBookingDetails(String token, String id);

    void getBookingExpenses(String token, String id);

    void getExpenseTypes(String token);

    void addExpense(String token, String bookingId, String expenseTypeId, Double amount);

    void checkDriverStart(String token, String id, String lat, String lng);

    void updateBookingStatus(String token, String id, String status);

    void acknowledgeBooking(String token, String id);

    /**
     * The signature arrives as raw image bytes, and building the multipart part from them is left
     * to the implementation.
     */
    void updatePassengerSignature(String token, String id, byte[] image);

    void ratePassenger(String token, String id, int rating);

    void createFlagDownBooking(String token, double lat, double lng, String destination);

    void completeFlagDownBooking(String token, String id, double lat, double lng);
}
