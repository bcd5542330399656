/*
 * Shows a booking's via stops in a RecyclerView, one item_via_stop row per BookingStop. Each row
 * carries only the stop's summary text. The list is held by reference and read again on every
 * bind.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.bookings.models.BookingStop;
import com.net.android.driver.R;

import java.util.List;

/**
 * One row per via stop, showing its summary.
 */
public class ViaStopsRecyclerAdapter extends RecyclerView.Adapter<ViaStopsRecyclerAdapter.ViewHolder> {

    Context mContext;
    List<BookingStop> viaStops;

    public ViaStopsRecyclerAdapter(Context context, List<BookingStop> viaStops) {
        mContext = context;
        this.viaStops = viaStops;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params, while
        // RecyclerView attaches the view itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_via_stop, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the summary is bound; the stop's coordinates are not shown.
        holder.txtStopSummary.setText(viaStops.get(position).getStopSummary());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return viaStops == null ? 0 : viaStops.size();
    }

    /**
     * Finds the summary view once when a row is created and keeps it for later binds.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtStopSummary;

        ViewHolder(View itemView) {
            super(itemView);
            txtStopSummary = itemView.findViewById(R.id.txt_stop_summary);
        }
    }
}
