/*
 * Holds a full booking as returned by the bookings/{id} endpoint. It has only getters and no
 * constructor, so its fields are set solely by whatever builds it from the reply. It carries every
 * field of RideFlowDetails plus client name, vehicle type, waiting cost and time, and the two
 * acknowledgement flags. Unlike RideFlowDetails it is not Serializable, so it cannot go into a
 * Bundle directly.
 */
package com.caltelin.driverapp.bookings.models;

import java.util.List;

/**
 * Full booking from bookings/{id}.
 */
public class BookingDetails {

    private String id;
    private String localId;
    private String bookedDateTime;
    private String bookingStatus;
    private String paymentMethod;
    private String imageUrl;
    private String jobClearDateTime;
    private String passengerNotificationPhone;
    private String nextStop;
    private String tenantId;
    private String passengerSignatureImageUrl;
    private String clientName;
    private String vehicleType;
    private String driverNotes;
    /**
     * The money and distance values are boxed and may be null. Unboxing a null one, as arithmetic
     * or comparison would, throws NullPointerException.
     */
    private Double actualCost;
    private Double driverCommission;
    private Double estimatedDistance;
    private Double waitingCost;
    /**
     * Boxed for the same reason, so a missing waiting time reads as null rather than zero.
     */
    private Integer waitingTime;
    /**
     * Primitive booleans default to false, so a flag that is never set reads as false rather than
     * null.
     */
    private boolean asDirected;
    private boolean flagDown;
    private boolean signatureRequired;
    /**
     * These two are boxed Booleans and can be null, so callers need a null check or
     * Boolean.TRUE.equals before treating them as true or false.
     */
    private Boolean doesDriverHardAcknowledge;
    private Boolean driverAck;
    private Passenger passenger;
    /**
     * The nested objects can be null when the booking has no flight or passenger data.
     */
    private FlightInfo flightInfo;
    /**
     * May be null as well as empty; ViaStopsRecyclerAdapter shows no rows for a null list.
     */
    private List<BookingStop> bookingStops;

    public String getId() {
        return id;
    }

    public String getLocalId() {
        return localId;
    }

    public String getBookedDateTime() {
        return bookedDateTime;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJobClearDateTime() {
        return jobClearDateTime;
    }

    public String getPassengerNotificationPhone() {
        return passengerNotificationPhone;
    }

    public String getNextStop() {
        return nextStop;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getPassengerSignatureImageUrl() {
        return passengerSignatureImageUrl;
    }

    public String getClientName() {
        return clientName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getDriverNotes() {
        return driverNotes;
    }

    public Double getActualCost() {
        return actualCost;
    }

    public Double getDriverCommission() {
        return driverCommission;
    }

    public Double getEstimatedDistance() {
        return estimatedDistance;
    }

    public Double getWaitingCost() {
        return waitingCost;
    }

    public Integer getWaitingTime() {
        return waitingTime;
    }

    public boolean getAsDirected() {
        return asDirected;
    }

    public boolean getFlagDown() {
        return flagDown;
    }

    public boolean getSignatureRequired() {
        return signatureRequired;
    }

    public Boolean getDoesDriverHardAcknowledge() {
        return doesDriverHardAcknowledge;
    }

    public Boolean getDriverAck() {
        return driverAck;
    }

    public Passenger getPassenger() {
        return passenger;
    }

    public FlightInfo getFlightInfo() {
        return flightInfo;
    }

    public List<BookingStop> getBookingStops() {
        return bookingStops;
    }
}
