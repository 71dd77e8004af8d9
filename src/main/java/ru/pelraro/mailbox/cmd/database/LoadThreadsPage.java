/*
 * Reads one page of a folder's thread rows. A subquery picks the ids of the account's threads, and
 * the representation rows of the requested folder whose thread is among those ids are read, newest
 * last message first. Offset and limit are applied only when the limit is positive, so a limit of
 * 0 or less reads every matching row and ignores the offset.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * Reads a page of the stored threads of an account's folder as the folder shows them, the latest message first
 * (a limit of 0 reads them all).
 */
public class LoadThreadsPage extends DatabaseCommand<LoadThreadsPage.Params, MailThreadRepresentation, Integer> {

    public LoadThreadsPage(Context context, Params params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> request(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        // Only the id column is selected, because the IN clause below needs a one-column subquery.
        QueryBuilder<MailThread, Integer> threads = this.<MailThread, Integer>getDao(MailThread.class).queryBuilder().selectColumns("_id");
        threads.where().eq(MailThread.COL_NAME_ACCOUNT, new SelectArg(getParams().mAccount));
        QueryBuilder<MailThreadRepresentation, Integer> query = dao.queryBuilder().orderBy("last_message_id", false);
        // SQLite takes an offset only with a limit.
        if (getParams().mLimit > 0) {
            // The page is taken from the ordered result; for example, offset 40 with limit 20
            // gives rows 41 to 60.
            query.offset((long) getParams().mOffset).limit((long) getParams().mLimit);
        }
        // SelectArg binds the account and the folder id as statement arguments instead of writing
        // them into the SQL text.
        List<MailThreadRepresentation> page = query.where().eq(MailThreadRepresentation.COL_NAME_FOLDER, new SelectArg(getParams().mFolderId))
                .and().in(MailThreadRepresentation.COL_NAME_THREAD, threads).query();
        return new AsyncDbHandler.CommonResponse<>(page, page.size(), null);
    }

    /**
     * Fixed at construction; the offset takes effect only when the limit is above 0.
     */
    public static class Params {
        private final String mAccount;
        private final long mFolderId;
        private final int mOffset;
        private final int mLimit;

        public Params(String account, long folderId, int offset, int limit) {
            mAccount = account;
            mFolderId = folderId;
            mOffset = offset;
            mLimit = limit;
        }
    }
}
