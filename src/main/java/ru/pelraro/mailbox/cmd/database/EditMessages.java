/*
 * Runs one edit of an account's stored mails inside a single database transaction. The mails the
 * selection names are read first and saved for undo. For a thread selection, the threads' rows in
 * the folder are then saved and edited. Next the mails themselves are edited, and last the message
 * and unread counts of every folder the edit touched are moved by the difference. Subclasses
 * supply the two edits and say through getFolderAfter and isUnreadAfter where each mail ends up;
 * the response carries the mails as read before the edit, their number and the undo info.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * An edit of stored mails (and, for threads, of the threads' rows in the folder): in one transaction it keeps the
 * rows it is about to change for undo, changes them and the stored counts of their folders, and answers with the
 * mails as they were before.
 */
public abstract class EditMessages extends DatabaseCommand<EditMessages.Selection, MailMessage, Integer> {

    protected EditMessages(Context context, Selection selection) {
        super(context, MailMessage.class, selection);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(final Dao<MailMessage, Integer> dao) throws SQLException {
        return TransactionManager.callInTransaction(dao.getConnectionSource(),
                new Callable<AsyncDbHandler.CommonResponse<MailMessage, Integer>>() {
                    @Override
                    public AsyncDbHandler.CommonResponse<MailMessage, Integer> call() throws SQLException {
                        QueryBuilder<MailMessage, Integer> messages = dao.queryBuilder();
                        // The rows are read and saved for undo before any edit, so both hold the
                        // earlier state. If any step throws SQLException, the whole transaction is
                        // rolled back.
                        select(messages.where());
                        List<MailMessage> before = messages.query();
                        saveUndo(EditMessages.this.getClass().getSimpleName(), MailMessage.class, messages);
                        // Only a selection made by threads() has thread ids, and it always carries
                        // the folder that selectRepresentations needs.
                        if (getParams().mThreadIds != null) {
                            Dao<MailThreadRepresentation, Integer> representations = getDao(MailThreadRepresentation.class);
                            QueryBuilder<MailThreadRepresentation, Integer> query = representations.queryBuilder();
                            selectRepresentations(query.where());
                            saveUndo(EditMessages.this.getClass().getSimpleName(), MailThreadRepresentation.class, query);
                            editRepresentations(representations);
                        }
                        editMessages(dao);
                        // Gets the rows as they were, since folder moves and read changes are
                        // worked out against them.
                        editFolders(before);
                        return new AsyncDbHandler.CommonResponse<>(before, before.size(), getUndoInfo());
                    }
                });
    }

    protected abstract void editMessages(Dao<MailMessage, Integer> dao) throws SQLException;

    protected abstract void editRepresentations(Dao<MailThreadRepresentation, Integer> dao) throws SQLException;

    /**
     * The folder a mail lies in after the edit (-1: none).
     */
    protected long getFolderAfter(MailMessage mail) {
        // By default a mail stays where it is, so unless a subclass overrides this or
        // isUnreadAfter, editFolders changes no count.
        return mail.getFolderId();
    }

    /**
     * Whether a mail is unread after the edit.
     */
    protected boolean isUnreadAfter(MailMessage mail) {
        return mail.isUnread();
    }

    /**
     * Keeps the stored counts of mails and of unread ones of the folders the edit changed right (saved for undo
     * first): a folder's list takes them for what it has to show.
     */
    private void editFolders(List<MailMessage> before) throws SQLException {
        // For each folder id, [0] holds the change in mails and [1] the change in unread mails. A
        // mail moved from folder 5, unread, to folder 7, read, gives 5: [-1, -1] and 7: [+1, 0]. A
        // mail that is only marked read in folder 5 gives 5: [-1, -1] + [+1, 0] = [0, -1].
        Map<Long, int[]> counts = new HashMap<>();
        for (MailMessage mail : before) {
            if (getFolderAfter(mail) != mail.getFolderId() || isUnreadAfter(mail) != mail.isUnread()) {
                count(counts, mail.getFolderId(), -1, mail.isUnread() ? -1 : 0);
                count(counts, getFolderAfter(mail), 1, isUnreadAfter(mail) ? 1 : 0);
            }
        }
        Dao<MailBoxFolder, Integer> folders = getDao(MailBoxFolder.class);
        for (Map.Entry<Long, int[]> count : counts.entrySet()) {
            QueryBuilder<MailBoxFolder, Integer> query = folders.queryBuilder();
            query.where().eq(MailBoxFolder.COL_NAME_ACCOUNT, new SelectArg(getParams().mAccount))
                    .and().eq(MailBoxFolder.COL_NAME_ID, new SelectArg(count.getKey()));
            // The folder row is saved for undo before it is updated, within the same transaction.
            saveUndo(getClass().getSimpleName(), MailBoxFolder.class, query);
            MailBoxFolder folder = query.queryForFirst();
            // When no stored folder of the account has that id, its difference is dropped.
            if (folder != null) {
                folder.setMessagesCount(folder.getMessagesCount() + count.getValue()[0]);
                folder.setUnreadMessagesCount(folder.getUnreadMessagesCount() + count.getValue()[1]);
                folders.update(folder);
            }
        }
    }

    /**
     * Adds one mail's difference to a folder's running pair, creating the pair at [0, 0] the first
     * time that folder is seen.
     */
    private static void count(Map<Long, int[]> counts, long folder, int messages, int unread) {
        int[] count = counts.get(folder);
        if (count == null) {
            count = new int[2];
            counts.put(folder, count);
        }
        count[0] += messages;
        count[1] += unread;
    }

    /**
     * Narrows a statement to the selected mails of the account.
     */
    protected void select(Where<MailMessage, Integer> where) throws SQLException {
        select(where, getParams());
    }

    /**
     * The account always narrows the statement. Mail ids, thread ids and folders are each joined
     * with "and" only when they are set. A threads() selection therefore matches the threads'
     * mails in its folder, and a folders() selection matches all mails of those folders.
     */
    static void select(Where<MailMessage, Integer> where, Selection selection) throws SQLException {
        where.eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(selection.mAccount));
        if (selection.mMailIds != null) {
            where.and().in(MailMessage.COL_NAME_ID, args(selection.mMailIds));
        }
        if (selection.mThreadIds != null) {
            where.and().in("thread_id", args(selection.mThreadIds));
        }
        if (selection.mFolders != null) {
            where.and().in(MailMessage.COL_NAME_FOLDER, args(selection.mFolders));
        }
    }

    /**
     * Narrows a statement to the rows of the selected threads in the selection's folder.
     */
    protected void selectRepresentations(Where<MailThreadRepresentation, Integer> where) throws SQLException {
        Dao<MailThread, Integer> threads = getDao(MailThread.class);
        // A subquery for the stored _id keys of the account's selected threads, because
        // representation rows are matched against that key rather than against the thread ids
        // themselves.
        QueryBuilder<MailThread, Integer> keys = threads.queryBuilder().selectColumns("_id");
        keys.where().eq(MailThread.COL_NAME_ACCOUNT, new SelectArg(getParams().mAccount))
                .and().in(MailThread.COL_NAME_ID, args(getParams().mThreadIds));
        where.in(MailThreadRepresentation.COL_NAME_THREAD, keys)
                .and().in(MailThreadRepresentation.COL_NAME_FOLDER, args(getParams().mFolders));
    }

    /**
     * Each value goes in as a SelectArg, so it is bound as a statement argument and is not written
     * into the SQL text.
     */
    private static Object[] args(String[] values) {
        Object[] args = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = new SelectArg(values[i]);
        }
        return args;
    }

    private static Object[] args(long[] values) {
        Object[] args = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = new SelectArg(values[i]);
        }
        return args;
    }

    /**
     * Which mails of an account an edit is about: mails by id, the mails of threads in one folder, or all the mails
     * of folders (a meta thread gathers a category folder).
     */
    public static class Selection {
        private final String mAccount;
        private final String[] mMailIds;
        private final String[] mThreadIds;
        private final long[] mFolders;

        /**
         * At most one of mail ids and thread ids is set, depending on the factory, and the arrays
         * are kept as given.
         */
        private Selection(String account, String[] mailIds, String[] threadIds, long[] folders) {
            mAccount = account;
            mMailIds = mailIds;
            mThreadIds = threadIds;
            mFolders = folders;
        }

        public static Selection mails(String account, String... mailIds) {
            return new Selection(account, mailIds, null, null);
        }

        public static Selection threads(String account, long folder, String... threadIds) {
            return new Selection(account, null, threadIds, new long[]{folder});
        }

        public static Selection folders(String account, long... folders) {
            return new Selection(account, null, null, folders);
        }

        public String getAccount() {
            return mAccount;
        }

        @Override
        public String toString() {
            // Arrays.toString prints null for an unset array.
            return mAccount + " mails " + Arrays.toString(mMailIds) + " threads " + Arrays.toString(mThreadIds)
                    + " folders " + Arrays.toString(mFolders);
        }
    }
}
