package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.fragments.view.quickactions.QuickActionView;

/**
 * Holder of a row made by a QuickActionsAdapter: the item view is the row's QuickActionView, and
 * {@link #contentView} the row content inside it.
 */
public class QuickActionHolder extends RecyclerView.ViewHolder {
    protected final View contentView;

    public QuickActionHolder(ViewGroup itemView) {
        super(itemView);
        // A row that is not a QuickActionView has no actions around it, so the row itself serves
        // as the content view.
        contentView = itemView instanceof QuickActionView ? ((QuickActionView) itemView).getContentView() : itemView;
    }
}
