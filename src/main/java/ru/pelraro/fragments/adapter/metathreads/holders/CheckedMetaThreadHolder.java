/*
 * Shows selection through the row view's activated state, which state-based backgrounds can draw.
 */
package ru.pelraro.fragments.adapter.metathreads.holders;

import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadSelectionListener;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.mailbox.content.MailListItem;

/**
 * Meta thread row without an icon, shown activated while selected.
 */
public class CheckedMetaThreadHolder extends BaseMetaThreadHolder {

    public CheckedMetaThreadHolder(ViewGroup parent, ListConfig<MailListItem<?>> dataSource,
            MetaThreadSelectionListener selectionListener, MetaThreadActionListener actionListener) {
        super(parent, dataSource, selectionListener, actionListener);
    }

    @Override
    protected void showSelection(boolean selected) {
        // Set in both directions on each bind, so a recycled row loses a stale activated state.
        view.setActivated(selected);
    }
}
