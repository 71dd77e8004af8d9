/*
 * For each received thread, the stored thread with the same account and id is looked up. A missing
 * one is created from it; an existing one only takes the new actual message count. Each of the
 * thread's representations then replaces the stored row for that thread and folder, pointing at
 * the stored thread. The response carries a Result whose flag is true when any thread was received
 * and whose count is the number received.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * Stores the threads of a folder page: each thread the server sent updates the stored one of its id (or is added),
 * and each of its representations replaces the stored one of that folder.
 */
public class MergeThreads extends DatabaseCommand<MergeThreads.Params, MailThread, Integer> {

    public MergeThreads(Context context, Params params) {
        super(context, MailThread.class, params);
    }

    @Override
    @SuppressWarnings("unchecked")
    public AsyncDbHandler.CommonResponse<MailThread, Integer> request(Dao<MailThread, Integer> dao) throws SQLException {
        Dao<MailThreadRepresentation, Integer> representations = getDao(MailThreadRepresentation.class);
        for (MailThread thread : getParams().getThreads()) {
            // Matching the account as well as the id keeps threads of different accounts with the
            // same id apart.
            MailThread stored = dao.queryBuilder().where().eq(MailThread.COL_NAME_ACCOUNT, new SelectArg(getParams().getAccount()))
                    .and().eq(MailThread.COL_NAME_ID, new SelectArg(thread.getId())).queryForFirst();
            if (stored == null) {
                stored = new MailThread(thread);
                dao.create(stored);
            } else {
                // Only the actual message count is copied; every other field of the stored thread
                // keeps its stored value.
                stored.setActualMessagesCount(thread.getActualMessagesCount());
                dao.update(stored);
            }
            for (MailThreadRepresentation representation : thread.getRepresentations()) {
                DeleteBuilder<MailThreadRepresentation, Integer> delete = representations.deleteBuilder();
                // Deleting the thread's row for that folder before creating the new one leaves the
                // newly sent representation as the row for the pair.
                delete.where().eq(MailThreadRepresentation.COL_NAME_THREAD, new SelectArg(stored))
                        .and().eq(MailThreadRepresentation.COL_NAME_FOLDER, new SelectArg(representation.getFolderId()));
                delete.delete();
                // Linked to the stored thread, whether just created or found, so the new row
                // refers to the database entity rather than the received object.
                representation.setMailThread(stored);
                representations.create(representation);
            }
        }
        // An empty page gives a merged flag of false and a count of 0.
        Result result = new Result(!getParams().getThreads().isEmpty(), getParams().getThreads().size());
        // The raw cast lets the Result object travel in a response typed for MailThread.
        return (AsyncDbHandler.CommonResponse) new AsyncDbHandler.CommonResponse<>(result);
    }

    /**
     * The threads of a page of a folder (the folder, page and id bounds are not needed to store them).
     */
    public static class Params {
        private final List<MailThread> mThreads;
        private final String mAccount;

        public Params(List<MailThread> threads, long folderId, String account, boolean firstPage, boolean lastPage,
                      String lastMessageId, String firstMessageId) {
            mThreads = threads;
            mAccount = account;
        }

        public List<MailThread> getThreads() {
            return mThreads;
        }

        public String getAccount() {
            return mAccount;
        }
    }

    /**
     * Exists so callers can tell a thread merge's result from other MergeResult kinds; it adds no
     * fields.
     */
    public static class Result extends MergeResult {
        public Result(boolean merged, int changedItems) {
            super(merged, changedItems);
        }
    }
}
