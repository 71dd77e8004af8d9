package ru.pelraro.fragments.adapter.threadlist.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

/**
 * Row of a message in a folder or thread list: adds the snippet and the label of a folder other than the shown one.
 */
public class MessageViewHolder extends BaseViewHolder {
    public TextView snippet;
    public TextView folderLabel;

    public MessageViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    protected void findViews(View view) {
        // The base lookup runs first, so sender and subject are found too; either view is null if
        // the layout lacks it.
        super.findViews(view);
        snippet = (TextView) view.findViewById(R.id.snippet);
        folderLabel = (TextView) view.findViewById(R.id.folder_label);
    }
}
