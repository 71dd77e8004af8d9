/*
 * Supplies the thread-specific steps that PagedEntityManager calls. countOf reads the thread's
 * stored row, createSyncCmd builds the server command for the thread, page builds the database
 * read of its stored messages, and onGotMore notifies observers of the account's messages.
 */
package ru.pelraro.mailbox.content.impl;

import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.SyncMailsCommand;
import ru.pelraro.mailbox.cmd.ThreadMailsCommand;
import ru.pelraro.mailbox.cmd.database.LoadMessagesPage;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;

/**
 * Loads the messages of a thread (in all its folders): pages from the server are merged into the database, and the
 * list is read from the stored messages of the thread; its count is the thread's count on the server, stored with it.
 */
public class ThreadMessagesLoader extends PagedEntityManager<MailMessage, String> {

    public ThreadMessagesLoader(CommonDataManager dataManager) {
        super(dataManager);
    }

    @Override
    int countOf(RefreshLoader<String, MailMessage> loader, String threadId) throws AccessibilityException {
        try {
            // The row is matched on both the account login and the thread id, so a thread id that
            // exists under two accounts reads the loader's own account; SelectArg binds both
            // values as query arguments.
            MailThread thread = MailContentProvider.<MailThread, Integer>getDao(mContext, MailThread.class).queryBuilder().where()
                    .eq(MailThread.COL_NAME_ACCOUNT, new SelectArg(loader.getMailboxContext().getProfile().getLogin()))
                    .and().eq(MailThread.COL_NAME_ID, new SelectArg(threadId)).queryForFirst();
            // A missing thread row yields the ABSENT_CONTAINER marker rather than a count of zero.
            return thread == null ? ABSENT_CONTAINER : thread.getActualMessagesCount();
        } catch (SQLException e) {
            // A database failure is rethrown as the AccessibilityException that countOf declares,
            // with the thread id and the SQL message in its text.
            throw new AccessibilityException("Cannot count the messages of thread " + threadId + ": " + e.getMessage());
        }
    }

    @Override
    SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<String> params, RequestInitiator initiator) {
        // The initiator is not used here: the command is a ThreadMailsCommand built from the
        // context and params alone.
        return new ThreadMailsCommand(mContext, params);
    }

    @Override
    void onGotMore(LoadMailsParams<String> params, Command<?, ?> command) {
        // Observers registered on the account's message content URI are notified once per call,
        // however many messages the page held.
        getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
    }

    @Override
    LoadMessagesPage page(String account, String threadId, int offset, int limit) {
        // Stored messages are chosen by the thread_id column equal to threadId, with offset and
        // limit giving the window; for example, offset 20 and limit 20 read rows 21 to 40.
        return new LoadMessagesPage(mContext, new LoadMessagesPage.Params(account, "thread_id", threadId, offset, limit));
    }

    @Override
    public String[] getContentTypes() {
        // Returns both the collection and the single-row MIME types of mail messages.
        return new String[]{
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
        };
    }
}
