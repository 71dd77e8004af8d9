/*
 * Wires a meta thread row. It finds the avatar, subject and snippet views once and installs click
 * handlers that read selection and edit mode from the given ListConfig. On bind it fills the texts
 * and asks the subclass to draw the selection. The three subclasses shown differ only in how
 * showSelection draws it.
 */
package ru.pelraro.fragments.adapter.metathreads.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadSelectionListener;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MetaThread;

/**
 * Row of a meta thread (the mails of one category gathered in one row): its category, how many mails are new,
 * and its selection. A tap opens it, or toggles its selection in edit mode; a long tap selects it.
 */
public abstract class BaseMetaThreadHolder {
    protected final ViewGroup view;
    protected final ImageView avatar;
    private final TextView subject;
    private final TextView snippet;
    protected final ListConfig<MailListItem<?>> dataSource;
    /**
     * Set by bind; the click handlers and isSelected read it, so a row must be bound before it is
     * tapped.
     */
    private MetaThread metaThread;

    public BaseMetaThreadHolder(ViewGroup parent, ListConfig<MailListItem<?>> dataSource,
                                final MetaThreadSelectionListener selectionListener,
                                final MetaThreadActionListener actionListener) {
        this.view = parent;
        this.dataSource = dataSource;
        avatar = (ImageView) parent.findViewById(R.id.avatar);
        subject = (TextView) parent.findViewById(R.id.subject);
        snippet = (TextView) parent.findViewById(R.id.snippet);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseMetaThreadHolder.this.dataSource.isEditMode()) {
                    // Asks for the opposite of the current state; the listener, not this holder,
                    // applies it.
                    selectionListener.onSelectionChanged(metaThread, !isSelected());
                } else {
                    actionListener.onClick(metaThread);
                }
            }
        });
        parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long tap asks for the toggle in any mode and consumes the event.
                selectionListener.onSelectionChanged(metaThread, !isSelected());
                return true;
            }
        });
    }

    public void bind(MetaThread metaThread) {
        this.metaThread = metaThread;
        subject.setText(metaThread.getCategory());
        // The layout may lack a snippet view, in which case findViewById gave null and the count
        // is not shown.
        if (snippet != null) {
            // The new mail count both picks the plural form and fills its format argument.
            snippet.setText(view.getResources().getQuantityString(R.plurals.meta_thread_new_mails,
                    metaThread.getNewEmailsCount(), metaThread.getNewEmailsCount()));
        }
        // Redraws selection on every bind, so a recycled row drops the previous thread's state.
        showSelection(isSelected());
    }

    protected boolean isSelected() {
        // Selected means the thread's id string is not reported as outside the selection.
        return !dataSource.isNotInSelection(metaThread.getId().toString());
    }

    protected abstract void showSelection(boolean selected);
}
