/*
 * Shows selection by fading only the avatar image and leaves the rest of the row as it is.
 */
package ru.pelraro.fragments.adapter.metathreads.holders;

import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadSelectionListener;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.mailbox.content.MailListItem;

/**
 * Meta thread row with its category icon; a selected row shows dimmed.
 */
public class IconMetaThreadHolder extends BaseMetaThreadHolder {

    public IconMetaThreadHolder(ViewGroup parent, ListConfig<MailListItem<?>> dataSource,
            MetaThreadSelectionListener selectionListener, MetaThreadActionListener actionListener) {
        super(parent, dataSource, selectionListener, actionListener);
    }

    @Override
    protected void showSelection(boolean selected) {
        // Half opacity when selected; 1 restores full opacity on a recycled row.
        avatar.setAlpha(selected ? 0.5f : 1f);
    }
}
