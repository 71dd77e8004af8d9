package ru.pelraro.fragments.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the smart replies: a horizontal gap after each and a vertical gap under each.
 */
public class SmartReplyItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontal;
    private final int mVertical;

    public SmartReplyItemDecoration(int horizontal, int vertical) {
        mHorizontal = horizontal;
        mVertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every reply, the last one included, gets both gaps; the values are pixels, not dp.
        outRect.set(0, 0, mHorizontal, mVertical);
    }
}
