/*
 * Deletes, in one statement, the MailThreadRepresentation rows that lie in the folder of the load
 * parameters, have a last_message_id below the given id and belong to a thread of the load
 * parameters' account. request builds a subquery of that account's MailThread ids, uses it as the
 * operand of an IN clause, and wraps the number of deleted rows in a CommonResponse.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * Deletes an account's stored thread representations in a folder whose last message is older than a message id
 * (the last one loaded).
 */
public class DeleteObsoleteThreads extends DatabaseCommand<DeleteObsoleteThreads.Params, MailThreadRepresentation, Integer> {

    public DeleteObsoleteThreads(Context context, Params params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> request(Dao<MailThreadRepresentation, Integer> dao)
            throws SQLException {
        DeleteBuilder<MailThreadRepresentation, Integer> delete = dao.deleteBuilder();
        Dao<MailThread, Integer> threads = getDao(MailThread.class);
        // Selecting only _id lets this query stand as the IN operand matched against the
        // representation's thread column.
        QueryBuilder<MailThread, Integer> accountThreads = threads.queryBuilder().selectColumns("_id");
        accountThreads.where().eq(MailThread.COL_NAME_ACCOUNT, new SelectArg(getParams().mLoadParams.getAccount()));
        delete.where().eq(MailThreadRepresentation.COL_NAME_FOLDER, new SelectArg(getParams().mLoadParams.getContainerId()))
                .and().lt("last_message_id", new SelectArg(getParams().mLastMessageId))
                .and().in(MailThreadRepresentation.COL_NAME_THREAD, accountThreads);
        // delete() returns the number of rows removed, and that number becomes the response.
        return new AsyncDbHandler.CommonResponse<>(delete.delete());
    }

    /**
     * Carries the load parameters, which supply the account and the folder, and the boundary
     * message id; request is the only reader of these final fields.
     */
    public static class Params {
        private final LoadMailsParams<Long> mLoadParams;
        private final String mLastMessageId;

        public Params(LoadMailsParams<Long> loadParams, String lastMessageId) {
            mLoadParams = loadParams;
            mLastMessageId = lastMessageId;
        }
    }
}
