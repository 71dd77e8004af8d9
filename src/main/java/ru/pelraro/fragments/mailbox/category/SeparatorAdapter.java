/*
 * Sectioned adapter for the category dialog whose createOrReuseView always yields a thin
 * horizontal divider view, and which also disables the row of the highlighted category.
 */
package ru.pelraro.fragments.mailbox.category;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.SectionedAdapter;
import ru.pelraro.utils.MassOperationItem;

public class SeparatorAdapter extends SectionedAdapter {

    public SeparatorAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createOrReuseView(String dateId, int pos, View convertView, ViewGroup parent) {
        // All divider views are identical, so a recycled view is returned unchanged.
        return convertView == null ? createDividerView(parent) : convertView;
    }

    @Override
    public boolean isEnabled(int pos) {
        // Because && short-circuits, the cast to the item model runs only when the superclass
        // reports the position enabled.
        return super.isEnabled(pos) && !((SelectCategoryPresenter.View.ViewModel) getItem(pos)).isHighlighted();
    }

    @NonNull
    private android.view.View createDividerView(ViewGroup parent) {
        final android.content.Context context = parent.getContext();
        final FrameLayout flContainer = new FrameLayout(context);
        // A 15dp-high full-width container holding a 1dp line centered vertically; -1 is
        // MATCH_PARENT, so the line spans the width.
        int divLogoDim = MassOperationItem.dpToPx(15.0F, context);
        flContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, divLogoDim));
        View divider = new View(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.divider_primary));
        int lineHeight = MassOperationItem.dpToPx(1.0F, context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, lineHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        flContainer.addView(divider, params);
        return flContainer;
    }

}
