package ru.pelraro.fragments.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a row of the wrapped mail list.
 */
public abstract class AdapterViewHolder extends RecyclerView.ViewHolder {

    /**
     * Adds nothing to the platform holder; subclasses bind the row.
     */
    public AdapterViewHolder(View itemView) {
        super(itemView);
    }
}
