package ru.pelraro.fragments.adapter.threadlist;

import android.view.View;

import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.mailbox.content.MailListItem;

/**
 * Holder of the avatar row layouts, with or without snippet lines.
 */
public class SnippetContentHolder<VH extends BaseViewHolder, T extends MailListItem<?>> extends ContentHolder<VH, T> {

    /**
     * Adds no views; avatar providers cast their holders to this type.
     */
    public SnippetContentHolder(View view) {
        super(view);
    }
}
