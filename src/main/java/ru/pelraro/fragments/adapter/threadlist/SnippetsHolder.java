package ru.pelraro.fragments.adapter.threadlist;

import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.mailbox.content.MailListItem;

/**
 * Holder of the row layout with both the avatar and the snippet lines.
 */
public class SnippetsHolder<VH extends BaseViewHolder, T extends MailListItem<?>> extends SnippetContentHolder<VH, T> {
    public final TextView snippet;

    public SnippetsHolder(View view) {
        super(view);
        // Null when the layout given has no snippet view.
        snippet = (TextView) view.findViewById(R.id.snippet);
    }
}
