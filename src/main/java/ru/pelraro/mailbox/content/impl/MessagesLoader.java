/*
 * Fills in the paged manager's hooks for a folder's messages, keyed by folder id: the count comes
 * from the stored folder, server syncs come from the app's mail command factory, and pages are
 * stored messages filtered by the folder column.
 */
package ru.pelraro.mailbox.content.impl;

import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.SyncMailsCommand;
import ru.pelraro.mailbox.cmd.database.LoadMessagesPage;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Loads the messages of a folder: pages from the server are merged into the database, and the list is read from
 * the stored messages. Its count is the folder's message count.
 */
public class MessagesLoader extends PagedEntityManager<MailMessage, Long> {

    public MessagesLoader(CommonDataManager dataManager) {
        super(dataManager);
    }

    @Override
    int countOf(RefreshLoader<Long, MailMessage> loader, Long folderId) throws AccessibilityException {
        // Runs the loader's access checks, then reads the folder; a folder that is not stored
        // yields ABSENT_CONTAINER.
        return folderCount(loader, folderId);
    }

    @Override
    SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<Long> params, RequestInitiator initiator) {
        // The factory is given the initiator before create, so the sync command it makes carries
        // that initiator.
        return MailCommandFactoryLocator.from(mContext).withInitiator(initiator).create(params);
    }

    @Override
    void onGotMore(LoadMailsParams<Long> params, Command<?, ?> command) {
        // After a further page is merged, observers of the account's messages uri are told to
        // reload; a refresh sends no such notice from this class.
        getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
    }

    @Override
    LoadMessagesPage page(String account, Long folderId, int offset, int limit) {
        return new LoadMessagesPage(mContext, new LoadMessagesPage.Params(account, MailMessage.COL_NAME_FOLDER, folderId, offset, limit));
    }

    @Override
    public String[] getContentTypes() {
        // The content types this manager answers for: the folder list, the message list and a
        // single message.
        return new String[]{
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
        };
    }
}
