/*
 * Marks a selected meta thread row by painting the whole row view with the list's selection
 * colour.
 */
package ru.pelraro.fragments.adapter.metathreads.holders;

import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadSelectionListener;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.mailbox.content.MailListItem;

/**
 * Meta thread row with snippet and no icon, shown with the selection colour while selected.
 */
public class CheckBoxMetaThreadHolder extends BaseMetaThreadHolder {

    public CheckBoxMetaThreadHolder(ViewGroup parent, ListConfig<MailListItem<?>> dataSource,
            MetaThreadSelectionListener selectionListener, MetaThreadActionListener actionListener) {
        super(parent, dataSource, selectionListener, actionListener);
    }

    @Override
    protected void showSelection(boolean selected) {
        // Colour 0 is fully transparent, which clears the background when a recycled row is shown
        // unselected.
        view.setBackgroundColor(selected ? view.getResources().getColor(R.color.mail_list_selected) : 0);
    }
}
