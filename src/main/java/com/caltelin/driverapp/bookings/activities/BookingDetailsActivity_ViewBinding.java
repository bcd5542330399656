/*
 * Copies views from the inflated layout into BookingDetailsActivity's package-private fields, one
 * lookup per field, and clears the same fields on unbind. The lookups search the view tree that
 * exists when the binding is constructed, so it has to be created after the layout is set. unbind
 * first drops its reference to the activity, which lets a second call be detected, and then nulls
 * every field it set, so any code that touches those fields afterwards gets null.
 */
package com.caltelin.driverapp.bookings.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.net.android.driver.R;

/**
 * Binds the activity's 59 annotated fields by id. ButterKnife.bind(activity) passes the window's
 * decor view as source. Every view is required, so a missing id or wrong type throws in onCreate.
 */
public class BookingDetailsActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it becomes null in unbind, and that null is what marks the bindings as
   * cleared.
   */
  private BookingDetailsActivity target;

  @UiThread
  public BookingDetailsActivity_ViewBinding(BookingDetailsActivity target) {
    // getDecorView returns the window's root view, so the lookups cover the whole window,
    // including the toolbar and the content set with setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookingDetailsActivity_ViewBinding(BookingDetailsActivity target, View source) {
    // Kept so unbind can later reach the same activity and clear its fields.
    this.target = target;

    // Each call finds the view by id in source and checks it against the given class; the quoted
    // text names the field in the exception thrown when the view is missing or has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_booking_details, "field 'toolbar'", Toolbar.class);
    target.btnAddExpense = Utils.findRequiredViewAsType(source, R.id.btn_addExpense, "field 'btnAddExpense'", Button.class);
    // The field name does not follow the id here: txt_booking_type fills txtPaymentType, so
    // renaming either one means editing this line.
    target.txtPaymentType = Utils.findRequiredViewAsType(source, R.id.txt_booking_type, "field 'txtPaymentType'", TextView.class);
    target.txtBookingDate = Utils.findRequiredViewAsType(source, R.id.txt_booking_date, "field 'txtBookingDate'", TextView.class);
    target.txtPickupTime = Utils.findRequiredViewAsType(source, R.id.txt_pickup_time, "field 'txtPickupTime'", TextView.class);
    target.txtPassengerName = Utils.findRequiredViewAsType(source, R.id.txt_passengerName, "field 'txtPassengerName'", TextView.class);
    target.txtPickup = Utils.findRequiredViewAsType(source, R.id.txt_pickup, "field 'txtPickup'", TextView.class);
    target.txtFlightNo = Utils.findRequiredViewAsType(source, R.id.txt_flightNo, "field 'txtFlightNo'", TextView.class);
    target.txtArrivingFrom = Utils.findRequiredViewAsType(source, R.id.txt_arriving_from, "field 'txtArrivingFrom'", TextView.class);
    target.txtDrop = Utils.findRequiredViewAsType(source, R.id.txt_drop, "field 'txtDrop'", TextView.class);
    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txt_distance, "field 'txtDistance'", TextView.class);
    target.txtPaymentMode = Utils.findRequiredViewAsType(source, R.id.txt_payment_mode, "field 'txtPaymentMode'", TextView.class);
    target.txtCommission = Utils.findRequiredViewAsType(source, R.id.txt_commission, "field 'txtCommission'", TextView.class);
    target.bookingRouteImg = Utils.findRequiredViewAsType(source, R.id.booking_route_img, "field 'bookingRouteImg'", ImageView.class);
    target.txtWaitingTime = Utils.findRequiredViewAsType(source, R.id.txt_waiting_time, "field 'txtWaitingTime'", TextView.class);
    target.txtWaitingCost = Utils.findRequiredViewAsType(source, R.id.txt_waiting_cost, "field 'txtWaitingCost'", TextView.class);
    // Only the RecyclerViews are found here; no adapter or layout manager is set, and without them
    // the lists show nothing.
    target.expensesListRecyclerView = Utils.findRequiredViewAsType(source, R.id.expenses_list_recyclerView, "field 'expensesListRecyclerView'", RecyclerView.class);
    target.viaStopsRecyclerView = Utils.findRequiredViewAsType(source, R.id.via_stops_recycler_view, "field 'viaStopsRecyclerView'", RecyclerView.class);
    target.viaLayout = Utils.findRequiredViewAsType(source, R.id.via_layout, "field 'viaLayout'", LinearLayout.class);
    target.flightInfoLayout = Utils.findRequiredViewAsType(source, R.id.flight_info_layout, "field 'flightInfoLayout'", LinearLayout.class);
    target.btnStartRide = Utils.findRequiredViewAsType(source, R.id.btn_startRide, "field 'btnStartRide'", Button.class);
    target.expensesLayout = Utils.findRequiredViewAsType(source, R.id.expenses_layout, "field 'expensesLayout'", LinearLayout.class);
    // The class passed must match the widget in the layout, so this id has to be a
    // FloatingActionButton or a subclass of it.
    target.floatingActionAddSignButton = Utils.findRequiredViewAsType(source, R.id.floating_btn_add_signature, "field 'floatingActionAddSignButton'", FloatingActionButton.class);
    target.txtAddSign = Utils.findRequiredViewAsType(source, R.id.txt_add_signature, "field 'txtAddSign'", TextView.class);
    target.buttonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'buttonLayout'", LinearLayout.class);
    // This id is written in camel case, unlike the snake-case ids around it, so it must be looked
    // up under exactly that name.
    target.txtBookingLocalId = Utils.findRequiredViewAsType(source, R.id.txtBookingLocalId, "field 'txtBookingLocalId'", TextView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", LinearLayout.class);
    target.signatureImgView = Utils.findRequiredViewAsType(source, R.id.signature_img_view, "field 'signatureImgView'", ImageView.class);
    target.expensesCardView = Utils.findRequiredViewAsType(source, R.id.expenses_card_view, "field 'expensesCardView'", CardView.class);
    // The two cards are separate fields with numbered ids; each needs its own view in the layout.
    target.upcomingBookingCardView1 = Utils.findRequiredViewAsType(source, R.id.upcoming_booking_card_view_1, "field 'upcomingBookingCardView1'", CardView.class);
    target.upcomingBookingCardView2 = Utils.findRequiredViewAsType(source, R.id.upcoming_booking_card_view_2, "field 'upcomingBookingCardView2'", CardView.class);
    target.signatureCardView = Utils.findRequiredViewAsType(source, R.id.add_signature_card_view, "field 'signatureCardView'", CardView.class);
    target.imgFlight = Utils.findRequiredViewAsType(source, R.id.img_flight, "field 'imgFlight'", ImageView.class);
    // The two waiting layouts have different classes, RelativeLayout here and LinearLayout on the
    // next line; changing either widget in the layout without changing this class makes the lookup
    // throw.
    target.waitingTimeLayout = Utils.findRequiredViewAsType(source, R.id.waiting_time_layout, "field 'waitingTimeLayout'", RelativeLayout.class);
    target.waitingCostLayout = Utils.findRequiredViewAsType(source, R.id.waiting_cost_layout, "field 'waitingCostLayout'", LinearLayout.class);
    target.notesInfoLayout = Utils.findRequiredViewAsType(source, R.id.notes_info_layout, "field 'notesInfoLayout'", LinearLayout.class);
    target.txtNotes = Utils.findRequiredViewAsType(source, R.id.txt_notes, "field 'txtNotes'", TextView.class);
    target.imgNotes = Utils.findRequiredViewAsType(source, R.id.img_notes, "field 'imgNotes'", ImageView.class);
    target.btnAck = Utils.findRequiredViewAsType(source, R.id.btn_ack, "field 'btnAck'", Button.class);
    // A ProgressBar bound like the other views; showing or hiding it is left to the activity.
    target.imgProgressBar = Utils.findRequiredViewAsType(source, R.id.img_progressBar, "field 'imgProgressBar'", ProgressBar.class);
    // The label TextViews bound from here on are separate fields from the value TextViews they sit
    // next to, so each label and each value can be changed on its own.
    target.lblClientName = Utils.findRequiredViewAsType(source, R.id.lbl_clientName, "field 'lblClientName'", TextView.class);
    target.txtClientName = Utils.findRequiredViewAsType(source, R.id.txt_clientName, "field 'txtClientName'", TextView.class);
    target.lblPassengerName = Utils.findRequiredViewAsType(source, R.id.lbl_passengerName, "field 'lblPassengerName'", TextView.class);
    target.lblPickup = Utils.findRequiredViewAsType(source, R.id.lbl_pickup, "field 'lblPickup'", TextView.class);
    target.lblFlightNo = Utils.findRequiredViewAsType(source, R.id.lbl_flight_no, "field 'lblFlightNo'", TextView.class);
    target.lblArrivingFrom = Utils.findRequiredViewAsType(source, R.id.lbl_arriving_from, "field 'lblArrivingFrom'", TextView.class);
    target.lblDrop = Utils.findRequiredViewAsType(source, R.id.lbl_drop, "field 'lblDrop'", TextView.class);
    target.lblNotes = Utils.findRequiredViewAsType(source, R.id.lbl_notes, "field 'lblNotes'", TextView.class);
    target.lblDistance = Utils.findRequiredViewAsType(source, R.id.lbl_distance, "field 'lblDistance'", TextView.class);
    target.lblPickupTime = Utils.findRequiredViewAsType(source, R.id.lbl_pickup_time, "field 'lblPickupTime'", TextView.class);
    target.lblPaymentMode = Utils.findRequiredViewAsType(source, R.id.lbl_payment_mode, "field 'lblPaymentMode'", TextView.class);
    target.lblCommission = Utils.findRequiredViewAsType(source, R.id.lbl_commission, "field 'lblCommission'", TextView.class);
    target.signatureLayout = Utils.findRequiredViewAsType(source, R.id.signature_layout, "field 'signatureLayout'", LinearLayout.class);
    target.lblSignature = Utils.findRequiredViewAsType(source, R.id.lbl_signature, "field 'lblSignature'", TextView.class);
    target.lblVehicleType = Utils.findRequiredViewAsType(source, R.id.lbl_vehicleType, "field 'lblVehicleType'", TextView.class);
    target.txtVehicleType = Utils.findRequiredViewAsType(source, R.id.txt_vehicleType, "field 'txtVehicleType'", TextView.class);
    target.lblExpenses = Utils.findRequiredViewAsType(source, R.id.lbl_expenses, "field 'lblExpenses'", TextView.class);
    target.lblWaitingTime = Utils.findRequiredViewAsType(source, R.id.lbl_waiting_time, "field 'lblWaitingTime'", TextView.class);
    // Last binding; a new annotated field needs a line here and a matching null assignment in
    // unbind.
    target.lblWaitingCost = Utils.findRequiredViewAsType(source, R.id.lbl_waiting_cost, "field 'lblWaitingCost'", TextView.class);
  }

  @Override
  public void unbind() {
    // A local copy is taken so the fields can still be cleared after this.target is set to null.
    BookingDetailsActivity target = this.target;
    // Unbinding works only once; a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated call hits the check above even if clearing is
    // interrupted.
    this.target = null;

    // Fields are nulled in the same order they were bound; afterwards the activity no longer
    // refers to these views through its fields, and any use of them throws NullPointerException.
    target.toolbar = null;
    target.btnAddExpense = null;
    target.txtPaymentType = null;
    target.txtBookingDate = null;
    target.txtPickupTime = null;
    target.txtPassengerName = null;
    target.txtPickup = null;
    target.txtFlightNo = null;
    target.txtArrivingFrom = null;
    target.txtDrop = null;
    target.txtDistance = null;
    target.txtPaymentMode = null;
    target.txtCommission = null;
    target.bookingRouteImg = null;
    target.txtWaitingTime = null;
    target.txtWaitingCost = null;
    target.expensesListRecyclerView = null;
    target.viaStopsRecyclerView = null;
    target.viaLayout = null;
    target.flightInfoLayout = null;
    target.btnStartRide = null;
    target.expensesLayout = null;
    target.floatingActionAddSignButton = null;
    target.txtAddSign = null;
    target.buttonLayout = null;
    target.txtBookingLocalId = null;
    target.mainLayout = null;
    target.signatureImgView = null;
    target.expensesCardView = null;
    target.upcomingBookingCardView1 = null;
    target.upcomingBookingCardView2 = null;
    target.signatureCardView = null;
    target.imgFlight = null;
    target.waitingTimeLayout = null;
    target.waitingCostLayout = null;
    target.notesInfoLayout = null;
    target.txtNotes = null;
    target.imgNotes = null;
    target.btnAck = null;
    target.imgProgressBar = null;
    target.lblClientName = null;
    target.txtClientName = null;
    target.lblPassengerName = null;
    target.lblPickup = null;
    target.lblFlightNo = null;
    target.lblArrivingFrom = null;
    target.lblDrop = null;
    target.lblNotes = null;
    target.lblDistance = null;
    target.lblPickupTime = null;
    target.lblPaymentMode = null;
    target.lblCommission = null;
    target.signatureLayout = null;
    target.lblSignature = null;
    target.lblVehicleType = null;
    target.txtVehicleType = null;
    target.lblExpenses = null;
    target.lblWaitingTime = null;
    // Last field cleared; it must stay in step with the last binding in the constructor.
    target.lblWaitingCost = null;
  }
}
