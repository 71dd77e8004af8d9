package ru.pelraro.fragments.mailbox;

import java.util.List;

import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.MailListItem;

/**
 * Edit mode of a mail list: it starts with the first selected item and ends when nothing is selected; the
 * fragment is told of both and of every change of the selection, and shows the count as its title.
 */
public class EditModeController implements BaseMailMessagesAdapter.SelectionChangeListener {
    private final MailsAbstractFragment fragment;

    protected EditModeController(MailsAbstractFragment fragment) {
        this.fragment = fragment;
    }

    protected MailsAbstractFragment getFragment() {
        return fragment;
    }

    @Override
    public void onSelectionCountChanged(int previousCount, int count) {
        if (previousCount == 0 && count > 0) {
            fragment.onEditModeStarted();
        }
        fragment.onSelectionChanged();
        if (previousCount > 0 && count == 0) {
            fragment.onEditModeFinished();
        }
    }

    /**
     * Moves the items to the trash. Editing mails needs the editors, which are not in the build yet.
     */
    public void moveToBin(List<? extends MailListItem<?>> items) {
        throw new UnsupportedOperationException("Moving mails needs the editors");
    }

    /**
     * Sets or clears a mark of the items. Editing mails needs the editors, which are not in the build yet.
     */
    public void mark(MarkOperation operation, List<? extends MailListItem<?>> items) {
        throw new UnsupportedOperationException("Marking mails needs the editors");
    }
}
