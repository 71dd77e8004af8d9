/*
 * Adds a fixed left gap, read once in pixels from a dimension resource, before every attachment
 * item except the first.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.my.mail.R;

/**
 * Puts a gap between the items of the horizontal attachments list.
 */
public class AttachmentsItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpacing;

    public AttachmentsItemDecoration(Context context) {
        mSpacing = context.getResources().getDimensionPixelSize(R.dimen.attachments_item_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no gap, and neither does a view with no adapter position (-1), such as
        // one being removed.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = mSpacing;
        }
    }
}
