package ru.pelraro.fragments.adapter.threadlist.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

/**
 * Row of a message found outside one folder: adds the name of the message's folder.
 */
public class MailMessageHolder extends BaseViewHolder {
    public TextView folder;

    public MailMessageHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    protected void findViews(View view) {
        // The base lookup runs first, so sender and subject are found too; folder is null if the
        // layout lacks a folder label.
        super.findViews(view);
        folder = (TextView) view.findViewById(R.id.folder_label);
    }
}
