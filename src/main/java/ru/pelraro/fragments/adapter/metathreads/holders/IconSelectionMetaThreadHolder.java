/*
 * Shows the selection state of a meta thread row by swapping the row's avatar image. The base
 * holder's binding calls showSelection. A selected row shows a check mark, and any other row shows
 * the meta thread icon.
 */
package ru.pelraro.fragments.adapter.metathreads.holders;

import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadSelectionListener;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.mailbox.content.MailListItem;

/**
 * Meta thread row whose icon turns into a check mark while selected.
 */
public class IconSelectionMetaThreadHolder extends BaseMetaThreadHolder {

    /**
     * Passes the list, selection listener and action listener unchanged to the base holder, which
     * keeps the avatar this class draws into.
     */
    public IconSelectionMetaThreadHolder(ViewGroup parent, ListConfig<MailListItem<?>> dataSource,
            MetaThreadSelectionListener selectionListener, MetaThreadActionListener actionListener) {
        super(parent, dataSource, selectionListener, actionListener);
    }

    @Override
    protected void showSelection(boolean selected) {
        // Both branches set an image, so a row that is deselected gets its icon back.
        avatar.setImageResource(selected ? R.drawable.ic_avatar_checked : R.drawable.ic_meta_thread);
    }
}
