/*
 * Lets the driver pick an expense type and enter an amount for one booking, then posts it. On
 * creation it reads the token and booking id from its arguments, shows a progress view and asks
 * the presenter for expense types, and that reply fills the spinner. Submitting checks the amount
 * and the selection, shows progress again and calls addExpense. The success callback hides
 * progress, shows the message, pops this fragment and has the host reload its expenses. The host
 * must be BookingDetailsActivity, because the code casts to it.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.caltelin.driverapp.bookings.activities.BookingDetailsActivity;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.net.android.driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Expense form shown over BookingDetailsActivity (arguments "accessToken", "bookingId"). After a
 * successful add it closes and the details screen fetches its expenses again.
 */
public class AddExpenseFragment extends Fragment implements BookingsAPIPresenter.ViewInteract {

    /**
     * Holds ExpenseTypes items once they arrive and has no selection before that.
     */
    Spinner spinnerExpenseType;
    EditText edtAmount;
    /**
     * The presenter is created with this fragment as its callback target, so its replies land in
     * the methods below.
     */
    BookingsAPIContract bookingsAPIContract;
    String accessToken, bookingId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_expense, container, false);
        spinnerExpenseType = view.findViewById(R.id.spinner_expense_type);
        edtAmount = view.findViewById(R.id.edt_expense_amount);
        // If getArguments() returned null, this line would throw; a missing key yields null, which
        // is then sent to the API as is.
        accessToken = getArguments().getString("accessToken");
        bookingId = getArguments().getString("bookingId");
        ((BookingDetailsActivity) getActivity()).setToolbarTitle(true);

        bookingsAPIContract = new BookingsAPIPresenter(getActivity(), AddExpenseFragment.this);
        // The progress view stays up until onSuccessExpenseTypes hides it.
        UIStyleUtils.getInstance().showProgressingView(getActivity());
        bookingsAPIContract.getExpenseTypes(accessToken);
        view.findViewById(R.id.btn_submit_expense).setOnClickListener(v -> submitExpense());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the title change made in onCreateView. A failure here is only logged, so
        // tearing down the view still completes.
        try {
            ((BookingDetailsActivity) getActivity()).setToolbarTitle(false);
        } catch (Exception e) {
            // The details may not be loaded yet; the title then stays as it is.
            e.printStackTrace();
        }
    }

    /**
     * Checks the input before any network call: the amount must parse and a type must be selected.
     */
    void submitExpense() {
        ExpenseTypes expenseType = (ExpenseTypes) spinnerExpenseType.getSelectedItem();
        Double amount;
        try {
            // The trimmed text goes through Double.valueOf. An empty field or text such as 12,50
            // throws NumberFormatException and shows the empty-amount banner, while 12.5 passes as
            // 12.5.
            amount = Double.valueOf(edtAmount.getText().toString().trim());
        } catch (NumberFormatException e) {
            UIStyleUtils.showBannerToast(getActivity(), getString(R.string.error_empty_amount));
            return;
        }
        // The spinner returns null while no types are loaded or when the loaded list is empty.
        if (expenseType == null) {
            UIStyleUtils.showBannerToast(getActivity(), getString(R.string.common_error_message));
            return;
        }
        UIStyleUtils.getInstance().showProgressingView(getActivity());
        // The type's id is sent, not the name the spinner shows.
        bookingsAPIContract.addExpense(accessToken, bookingId, expenseType.getId(), amount);
    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) {
        // A reply can arrive after the fragment has left its activity. getActivity() is then null,
        // and the calls below would fail on it.
        if (getActivity() == null) {
            return;
        }
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        // A null list becomes an empty one, so the spinner still gets an adapter and submitExpense
        // sees no selection.
        List<ExpenseTypes> types = expenseTypes != null ? expenseTypes : new ArrayList<ExpenseTypes>();
        // ArrayAdapter shows each item through toString(), which returns the type's name.
        ArrayAdapter<ExpenseTypes> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExpenseType.setAdapter(adapter);
    }

    @Override
    public void onAddExpense(String msg) {
        if (getActivity() == null) {
            return;
        }
        // The activity is held in a local so the same instance is used after popBackStack removes
        // this fragment; fetchDriverExpenses then reloads the host's list with the new expense.
        BookingDetailsActivity activity = (BookingDetailsActivity) getActivity();
        UIStyleUtils.getInstance().hideProgressingView(activity);
        UIStyleUtils.showBannerToast(activity, msg);
        getParentFragmentManager().popBackStack();
        activity.fetchDriverExpenses();
    }

    @Override
    public void onFailureAPICall(String msg) {
        if (getActivity() == null) {
            return;
        }
        // Any failure reported here hides progress and shows the server's message, and the form
        // stays open for another try.
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(getActivity(), msg);
    }

    /**
     * The remaining ViewInteract callbacks are not used by this screen and do nothing.
     */
    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookings) {
    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> mBookingExpenses) {
    }

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
    }

    @Override
    public void onBookingStatusSuccess(String msg) {
    }

    @Override
    public void onBookingStatusFailure(String msg) {
    }

    @Override
    public void onSignatureUpload(String msg) {
    }

    @Override
    public void onRatingPassenger(boolean success) {
    }

    @Override
    public void onDriverAcknowledge(String msg) {
    }

    @Override
    public void onCanDriverStart(boolean canStart) {
    }

    @Override
    public void onCanDriverStartError() {
    }

    @Override
    public void onBookingOfferActionFailure(String msg, String bookingOfferId) {
    }

    @Override
    public void onBookingOfferActionSuccess(String action) {
    }

    @Override
    public void onFlagDownBookingFailure(String msg) {
    }

    @Override
    public void onFlagDownBookingCreated(String msg) {
    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {
    }

    @Override
    public void onFlagDownBookingUpdate(String msg) {
    }
}
