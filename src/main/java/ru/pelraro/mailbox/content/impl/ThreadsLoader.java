package ru.pelraro.mailbox.content.impl;

import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.SyncMailsCommand;
import ru.pelraro.mailbox.cmd.database.LoadThreadsPage;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * Loads the threads of a folder as the folder shows them: the folder's pages from the server are merged into the
 * database, and the list is read from the stored threads. Its count is the folder's message count.
 */
public class ThreadsLoader extends PagedEntityManager<MailThreadRepresentation, Long> {

    public ThreadsLoader(CommonDataManager dataManager) {
        super(dataManager);
    }

    @Override
    int countOf(RefreshLoader<Long, MailThreadRepresentation> loader, Long folderId) throws AccessibilityException {
        // The count is the folder's message count, not the number of thread rows.
        return folderCount(loader, folderId);
    }

    @Override
    SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<Long> params, RequestInitiator initiator) {
        // The sync command comes from the factory locator and carries the request's initiator.
        return MailCommandFactoryLocator.from(mContext).withInitiator(initiator).create(params);
    }

    @Override
    LoadThreadsPage page(String account, Long folderId, int offset, int limit) {
        // Reads stored threads of the folder, paged by offset and limit.
        return new LoadThreadsPage(mContext, new LoadThreadsPage.Params(account, folderId, offset, limit));
    }

    @Override
    public String[] getContentTypes() {
        // The folder type is listed so a change to the folder, and with it its count, refreshes
        // the thread list.
        return new String[]{
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation",
        };
    }
}
