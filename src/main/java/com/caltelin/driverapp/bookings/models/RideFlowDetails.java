/*
 * Carries the booking being driven through the ride-flow screens. Unlike BookingDetails it has a
 * setter for every field, so code can fill it piece by piece, and it lacks the client name,
 * vehicle type, waiting and acknowledgement fields. Serializing it also serializes every nested
 * object, which is why BookingStop, FlightInfo and Passenger implement Serializable too.
 * RatePassengerFragment reads its id for the rating call and clears the cached copy when the ride
 * ends.
 */
package com.caltelin.driverapp.bookings.models;

import java.io.Serializable;
import java.util.List;

/**
 * The booking being driven, kept in ApplicationClass and passed between screens as "bookings".
 */
public class RideFlowDetails implements Serializable {

    /**
     * The booking id that goes into path parameters such as the rating request.
     */
    private String id;
    /**
     * The boxed amounts and distance may be null; only the primitive boolean flags have a fixed
     * default, false.
     */
    private Double actualCost;
    private boolean asDirected;
    private String bookedDateTime;
    private String bookingStatus;
    /**
     * Held as the list object given, not copied, so changes to the caller's list appear here and
     * in any adapter built on it. When this object is serialized, that list's class must itself be
     * Serializable.
     */
    private List<BookingStop> bookingStops;
    private String driverNotes;
    private Double driverCommission;
    private Double estimatedDistance;
    private String paymentMethod;
    private FlightInfo flightInfo;
    private String imageUrl;
    private String jobClearDateTime;
    private String localId;
    private String passengerNotificationPhone;
    private String nextStop;
    private String tenantId;
    /**
     * A primitive, so it reads false until it is set.
     */
    private boolean signatureRequired;
    private String passengerSignatureImageUrl;
    private Passenger passenger;
    private boolean flagDown;

    public String getId() {
        return id;
    }

    /**
     * Setters assign exactly what they are given with no checks, so a null id or cost passes
     * straight through.
     */
    public void setId(String id) {
        this.id = id;
    }

    public Double getActualCost() {
        return actualCost;
    }

    public void setActualCost(Double actualCost) {
        this.actualCost = actualCost;
    }

    public boolean getAsDirected() {
        return asDirected;
    }

    public void setAsDirected(boolean asDirected) {
        this.asDirected = asDirected;
    }

    public String getBookedDateTime() {
        return bookedDateTime;
    }

    public void setBookedDateTime(String bookedDateTime) {
        this.bookedDateTime = bookedDateTime;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public List<BookingStop> getBookingStops() {
        return bookingStops;
    }

    /**
     * Stores the caller's list itself, which is the source of the sharing described on the field.
     */
    public void setBookingStops(List<BookingStop> bookingStops) {
        this.bookingStops = bookingStops;
    }

    public String getDriverNotes() {
        return driverNotes;
    }

    public void setDriverNotes(String driverNotes) {
        this.driverNotes = driverNotes;
    }

    public Double getDriverCommission() {
        return driverCommission;
    }

    public void setDriverCommission(Double driverCommission) {
        this.driverCommission = driverCommission;
    }

    public Double getEstimatedDistance() {
        return estimatedDistance;
    }

    public void setEstimatedDistance(Double estimatedDistance) {
        this.estimatedDistance = estimatedDistance;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public FlightInfo getFlightInfo() {
        return flightInfo;
    }

    public void setFlightInfo(FlightInfo flightInfo) {
        this.flightInfo = flightInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJobClearDateTime() {
        return jobClearDateTime;
    }

    public void setJobClearDateTime(String jobClearDateTime) {
        this.jobClearDateTime = jobClearDateTime;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getPassengerNotificationPhone() {
        return passengerNotificationPhone;
    }

    public void setPassengerNotificationPhone(String passengerNotificationPhone) {
        this.passengerNotificationPhone = passengerNotificationPhone;
    }

    public String getNextStop() {
        return nextStop;
    }

    public void setNextStop(String nextStop) {
        this.nextStop = nextStop;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public boolean getSignatureRequired() {
        return signatureRequired;
    }

    public void setSignatureRequired(boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    public String getPassengerSignatureImageUrl() {
        return passengerSignatureImageUrl;
    }

    public void setPassengerSignatureImageUrl(String passengerSignatureImageUrl) {
        this.passengerSignatureImageUrl = passengerSignatureImageUrl;
    }

    public Passenger getPassenger() {
        return passenger;
    }

    /**
     * The passenger is stored by reference, and its fields are written out along with this object
     * when it is serialized.
     */
    public void setPassenger(Passenger passenger) {
        this.passenger = passenger;
    }

    public boolean getFlagDown() {
        return flagDown;
    }

    /**
     * Like the other setters, this only assigns the field and changes nothing else, such as the
     * status.
     */
    public void setFlagDown(boolean flagDown) {
        this.flagDown = flagDown;
    }
}
