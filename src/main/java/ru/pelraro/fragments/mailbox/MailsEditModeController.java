/*
 * Supplies the mail-list specifics of an edit-mode controller: the edit menu, the toolbar action
 * and sub-action ids, an undo text provider and the editor factory for a selection. The factory is
 * built by looking up the selected ids through the fragment's items provider once per item type.
 * The results are folded into id lists, folder ids and a newsletter flag.
 */
package ru.pelraro.fragments.mailbox;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.mailbox.content.EditOperationContextImpl;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;

public class MailsEditModeController extends EditModeController {

    protected MailsEditModeController(MailsAbstractFragment fragment) {
        super(fragment);
    }

    @Override
    protected EditorFactory createEditorFactory(String[] ids) {
        List<String> list = Arrays.asList(ids);
        List<MetaThread> threads = getFragment().getItemsProvider().getItemsOfType(MetaThread.class, list);
        List<String> mailIds = new ArrayList<String>();
        for (MailMessage mailMessage : getFragment().getItemsProvider().getItemsOfType(MailMessage.class, list)) {
            mailIds.add(mailMessage.getId());
        }
        final List<String> mailThreadIds = getMailThreadIds(list);
        return new EditorFactory.CommonEditorFactory(
                new EditOperationContextImpl(getFolderIds(list), hasNewsletter(list)),
                mailIds,
                mailThreadIds,
                threads);
    }

    /**
     * Maps each MailThreadRepresentation among the ids to the id of its underlying mail thread.
     */
    private List<String> getMailThreadIds(List<String> list) {
        List<String> mailThreadIds = new ArrayList<String>();
        List<MailThreadRepresentation> threadRepresentations = getFragment().getItemsProvider()
                .getItemsOfType(MailThreadRepresentation.class, list);
        for (MailThreadRepresentation representation : threadRepresentations) {
            mailThreadIds.add(representation.getMailThread().getId());
        }
        return mailThreadIds;
    }

    /**
     * Returns one folder id per MailItem found, in lookup order and with repeats kept. For items
     * in folders 5, 5 and 7 the result is {5, 5, 7}, and no items give an empty array.
     */
    private long[] getFolderIds(List<String> list) {
        List<Long> folderIds = new ArrayList<Long>();
        List<MailItem> mails = getFragment().getItemsProvider().getItemsOfType(MailItem.class, list);
        for (MailItem mailItem : mails) {
            folderIds.add(mailItem.getFolderId());
        }
        // Copied into a primitive array element by element because the edit context takes long[].
        long[] result = new long[folderIds.size()];
        for (int i = 0; i < folderIds.size(); i++) {
            result[i] = folderIds.get(i);
        }
        return result;
    }

    /**
     * True as soon as one MailItem is a newsletter, and the loop stops there; an empty lookup
     * gives false.
     */
    private boolean hasNewsletter(List<String> list) {
        boolean newsletter = false;
        List<MailItem> mails = getFragment().getItemsProvider().getItemsOfType(MailItem.class, list);
        for (MailItem mailItem : mails) {
            newsletter = mailItem.isNewsletter();
            if (newsletter) {
                break;
            }
        }
        return newsletter;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.mails_edit_mode;
    }

    @Override
    protected int getUnflagSubActionId() {
        return R.id.toolbar_sub_action_unflag;
    }

    @Override
    protected int getFlagSubActionId() {
        return R.id.toolbar_sub_action_flag;
    }

    @Override
    protected int getUnreadSubActionId() {
        return R.id.toolbar_sub_action_unread;
    }

    @Override
    protected int getReadSubActionId() {
        return R.id.toolbar_sub_action_read;
    }

    @Override
    protected int getUnflagActionId() {
        return R.id.toolbar_action_unflag;
    }

    @Override
    protected int getFlagActionId() {
        return R.id.toolbar_action_flag;
    }

    @Override
    protected int getUnreadActionId() {
        return R.id.toolbar_action_unread;
    }

    @Override
    protected int getReadActionId() {
        return R.id.toolbar_action_read;
    }

    @Override
    protected int getArchiveActionId() {
        return R.id.toolbar_action_archive;
    }

    @Override
    protected int getDeleteActionId() {
        return R.id.toolbar_action_delete;
    }

    @Override
    protected int getUnspamActionId() {
        return R.id.toolbar_action_unspam;
    }

    @Override
    protected int getSpamActionId() {
        return R.id.toolbar_action_spam;
    }

    @Override
    protected int getMoveActionId() {
        return R.id.toolbar_action_move;
    }

    @Override
    protected UndoStringProvider createUndoStringProvider(int count) {
        return new MailsUndoStringProvider(count);
    }
}
