/*
 * Item decoration whose offsets depend only on an item's adapter position, leaving the gaps
 * between items untouched.
 */
package ru.pelraro.fragments.mailbox;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds vertical spacing above the first item and below the last item
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The adapter position decides the edge. With five items, position 0 gets top spacing and
        // position 4 gets bottom spacing, and a single item gets both.
        int itemPosition = parent.getChildPosition(view);
        if (itemPosition == 0) {
            outRect.top = spacing;
        }
        if (itemPosition == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}
