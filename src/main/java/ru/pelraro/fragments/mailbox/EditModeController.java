package ru.pelraro.fragments.mailbox;

import android.support.v4.app.DialogFragment;
import android.view.Menu;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.ctrl.dialogs.MarkCompleteDialog;
import ru.pelraro.ctrl.dialogs.MarkNoSpamCompleteDialog;
import ru.pelraro.ctrl.dialogs.MarkSpamCompleteDialog;
import ru.pelraro.ctrl.dialogs.MoveCompleteDialog;
import ru.pelraro.ctrl.dialogs.OperationConfirmDialog;
import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.EditOperationFactory;
import ru.pelraro.ui.RequestCode;

/**
 * Edit mode of a mail list: it starts with the first selected item and ends when nothing is selected; the
 * fragment is told of both and of every change of the selection. An action of its menu edits the selected items
 * through the edit dialogs, whose results (the undo bar) come back to the fragment.
 */
public abstract class EditModeController implements BaseMailMessagesAdapter.SelectionChangeListener {
    private final MailsAbstractFragment fragment;

    protected EditModeController(MailsAbstractFragment fragment) {
        this.fragment = fragment;
    }

    protected MailsAbstractFragment getFragment() {
        return fragment;
    }

    protected abstract EditorFactory createEditorFactory(String[] ids);

    protected abstract int getMenuResId();

    protected abstract int getUnflagSubActionId();

    protected abstract int getFlagSubActionId();

    protected abstract int getUnreadSubActionId();

    protected abstract int getReadSubActionId();

    protected abstract int getUnflagActionId();

    protected abstract int getFlagActionId();

    protected abstract int getUnreadActionId();

    protected abstract int getReadActionId();

    protected abstract int getArchiveActionId();

    protected abstract int getDeleteActionId();

    protected abstract int getUnspamActionId();

    protected abstract int getSpamActionId();

    protected abstract int getMoveActionId();

    protected abstract UndoStringProvider createUndoStringProvider(int count);

    @Override
    public void onSelectionCountChanged(int previousCount, int count) {
        // Edit mode starts when the selection goes from empty to non-empty. The fragment is told
        // of the start before the change, so it is already in edit mode when it handles the
        // change.
        if (previousCount == 0 && count > 0) {
            fragment.onEditModeStarted();
        }
        fragment.onSelectionChanged();
        // It is told that edit mode finished only after the last change, once nothing is selected
        // anymore.
        if (previousCount > 0 && count == 0) {
            fragment.onEditModeFinished();
        }
    }

    /**
     * Runs the action of the menu item on the items of the ids; false for an item that is no action of edit mode.
     * Moving to another folder is {@link #moveToFolder}, once the folder is chosen.
     */
    public boolean onActionItemClicked(int itemId, String[] ids) {
        // The factory and the undo text are made even when the item is not an edit action; the
        // method then returns false.
        EditorFactory factory = createEditorFactory(ids);
        UndoStringProvider undo = createUndoStringProvider(ids.length);
        // "Read" clears the unread mark, and "unread" sets it.
        if (itemId == getReadActionId() || itemId == getReadSubActionId()) {
            show(MarkCompleteDialog.newInstance(factory, MarkOperation.UNREAD_UNSET), RequestCode.PROGRESS);
        } else if (itemId == getUnreadActionId() || itemId == getUnreadSubActionId()) {
            show(MarkCompleteDialog.newInstance(factory, MarkOperation.UNREAD_SET), RequestCode.PROGRESS);
        } else if (itemId == getFlagActionId() || itemId == getFlagSubActionId()) {
            show(MarkCompleteDialog.newInstance(factory, MarkOperation.FLAG_SET), RequestCode.PROGRESS);
        } else if (itemId == getUnflagActionId() || itemId == getUnflagSubActionId()) {
            show(MarkCompleteDialog.newInstance(factory, MarkOperation.FLAG_UNSET), RequestCode.PROGRESS);
        } else if (itemId == getDeleteActionId()) {
            // 500002: trash
            show(MoveCompleteDialog.newInstance(500002L, factory, undo, null), RequestCode.REMOVE_COMMON);
        } else if (itemId == getArchiveActionId()) {
            // 500009: archive
            show(MoveCompleteDialog.newInstance(500009L, factory, undo, null), RequestCode.ARCHIVE_COMMON);
        } else if (itemId == getSpamActionId() && factory.getOperationContext().hasNewsletters()) {
            // Newsletters among the mails: the bulk spam edit asks first, offering to delete them too.
            show(OperationConfirmDialog.newInstance(new EditOperationFactory(factory).spam(),
                    R.string.operation_confirm_spam, true, false), RequestCode.SPAM_DIALOG);
        } else if (itemId == getSpamActionId()) {
            // Plain spam edits are reached only when there are no newsletters; the branch above
            // must stay first to catch that case.
            show(MarkSpamCompleteDialog.newInstance(factory, undo, null), RequestCode.SPAM_COMMON);
        } else if (itemId == getUnspamActionId()) {
            show(MarkNoSpamCompleteDialog.newInstance(factory, undo, null), RequestCode.UNSPAM_COMMON);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Shows the actions of the menu that fit the folder and the selected items: spam or not spam by the folder,
     * archive where the account archives; read or unread, flag or unflag as the action when all the items agree,
     * and both as sub actions when they differ.
     */
    public void prepareMenu(Menu menu, long folderId, List<? extends MailItem> selected) {
        // Each flag says whether at least one selected item has that state; with nothing selected,
        // all four stay false and no read or flag action shows.
        boolean unread = false;
        boolean read = false;
        boolean flagged = false;
        boolean unflagged = false;
        for (MailItem item : selected) {
            unread |= item.isUnread();
            read |= !item.isUnread();
            flagged |= item.isFlagged();
            unflagged |= !item.isFlagged();
        }
        // Exactly one of spam and "not spam" is shown, depending on whether the folder is spam.
        menu.findItem(getSpamActionId()).setVisible(!MailBoxFolder.isSpam(folderId));
        menu.findItem(getUnspamActionId()).setVisible(MailBoxFolder.isSpam(folderId));
        // Archive is hidden in All Mail, and also where the account needs no archive action.
        menu.findItem(getArchiveActionId()).setVisible(!MailBoxFolder.isAllMail(folderId)
                && CommonDataManager.from(fragment.getActivity()).needArchiveAction());
        // Example: two unread items show only "read". One read and one unread item hide both main
        // actions and show both sub actions.
        menu.findItem(getReadActionId()).setVisible(unread && !read);
        menu.findItem(getUnreadActionId()).setVisible(read && !unread);
        menu.findItem(getReadSubActionId()).setVisible(unread && read);
        menu.findItem(getUnreadSubActionId()).setVisible(unread && read);
        menu.findItem(getFlagActionId()).setVisible(unflagged && !flagged);
        menu.findItem(getUnflagActionId()).setVisible(flagged && !unflagged);
        menu.findItem(getFlagSubActionId()).setVisible(flagged && unflagged);
        menu.findItem(getUnflagSubActionId()).setVisible(flagged && unflagged);
    }

    public boolean isMoveAction(int itemId) {
        return itemId == getMoveActionId();
    }

    public void moveToFolder(long folderId, String[] ids) {
        // Folder moves report under MOVE_COMMON, unlike delete and archive, which report under
        // their own codes.
        show(MoveCompleteDialog.newInstance(folderId, createEditorFactory(ids), createUndoStringProvider(ids.length), null),
                RequestCode.MOVE_COMMON);
    }

    /**
     * Moves the items to the trash.
     */
    public void moveToBin(List<? extends MailListItem<?>> items) {
        // Goes through the same delete branch as the menu, so the request code is REMOVE_COMMON.
        onActionItemClicked(getDeleteActionId(), idsOf(items));
    }

    /**
     * Sets or clears a mark of the items.
     */
    public void mark(MarkOperation operation, List<? extends MailListItem<?>> items) {
        show(MarkCompleteDialog.newInstance(createEditorFactory(idsOf(items)), operation), RequestCode.PROGRESS);
    }

    private static String[] idsOf(List<? extends MailListItem<?>> items) {
        String[] ids = new String[items.size()];
        for (int i = 0; i < ids.length; i++) {
            // The ids are the items' ids as strings, in the order of the list.
            ids[i] = String.valueOf(items.get(i).getId());
        }
        return ids;
    }

    private void show(DialogFragment dialog, RequestCode code) {
        // The target lets the dialog report its result back to the fragment under the request
        // code.
        dialog.setTargetFragment(fragment, code.id());
        // Every dialog shares one tag.
        dialog.show(fragment.getFragmentManager(), "edit_mode_action");
    }
}
