/*
 * RecyclerView decoration that sets only the bottom offset of each child, in pixels fixed at
 * construction.
 */
package com.caltelin.driverapp.common.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds a fixed gap below every item of a vertical list.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last item gets the gap too; for example, 16 leaves 16 px under every row.
        outRect.bottom = verticalSpaceHeight;
    }
}
