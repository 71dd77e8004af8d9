/*
 * Adds a message counter to the base row holder, found again each time a new row layout is
 * inflated.
 */
package ru.pelraro.fragments.adapter.threadlist.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

/**
 * Row of a conversation: adds the count of its messages.
 */
public class ThreadViewHolder extends BaseViewHolder {
    public TextView counter;

    public ThreadViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    protected void findViews(View view) {
        // The base lookup runs first, so sender and subject also point into the new layout.
        super.findViews(view);
        // setLayout calls findViews only when the layout changes, so this field is replaced
        // together with the other views.
        counter = (TextView) view.findViewById(R.id.counter);
    }
}
