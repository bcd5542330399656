/*
 * Lists a booking's expenses in a RecyclerView, one item_expense row each, showing the type text
 * and a pound-prefixed amount. The list given to the constructor is held by reference and read
 * again on every bind. Changes the caller makes to that list therefore appear once the adapter is
 * notified.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.net.android.driver.R;

import java.util.ArrayList;

/**
 * One row per expense: its type and the amount in pounds.
 */
public class ExpensesListRecyclerAdapter extends RecyclerView.Adapter<ExpensesListRecyclerAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and to look up the pound symbol string while binding.
     */
    Context mContext;
    ArrayList<BookingExpenses> expenses;

    public ExpensesListRecyclerAdapter(Context context, ArrayList<BookingExpenses> expenses) {
        mContext = context;
        this.expenses = expenses;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params, while
        // RecyclerView does the attaching itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_expense, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookingExpenses expense = expenses.get(position);
        holder.txtExpenseType.setText(expense.getExpenseType());
        // The amount text is the pound symbol string followed by whatever
        // FunctionUtils.convertToTwoDecimalDigits returns for the expense amount.
        holder.txtExpenseAmount.setText(mContext.getString(R.string.pound_symbol)
                + FunctionUtils.getInstance().convertToTwoDecimalDigits(expense.getAmount()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any expenses arrive.
        return expenses == null ? 0 : expenses.size();
    }

    /**
     * Looks up both text views once when a row is inflated, so binding only has to set text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtExpenseType, txtExpenseAmount;

        ViewHolder(View itemView) {
            super(itemView);
            txtExpenseType = itemView.findViewById(R.id.txt_expense_type);
            txtExpenseAmount = itemView.findViewById(R.id.txt_expense_amount);
        }
    }
}
