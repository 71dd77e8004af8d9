/*
 * Reads a page of an account's stored messages whose container column holds the given id, sorted
 * by message id in descending order.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Reads a page of an account's stored messages of one container (a folder or a thread), newest first (a limit of 0
 * reads them all).
 */
public class LoadMessagesPage extends DatabaseCommand<LoadMessagesPage.Params, MailMessage, Integer> {

    public LoadMessagesPage(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        QueryBuilder<MailMessage, Integer> query = dao.queryBuilder().orderBy(MailMessage.COL_NAME_ID, false);
        // Offset and limit apply only with a positive limit; a limit of 0 reads every row and
        // ignores the offset. With offset 40 and limit 20, rows 41 to 60 of the descending order
        // come back.
        if (getParams().mLimit > 0) {
            query.offset((long) getParams().mOffset);
            query.limit((long) getParams().mLimit);
        }
        List<MailMessage> messages = query.where().eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(getParams().mAccount))
                .and().eq(getParams().mContainerColumn, new SelectArg(getParams().mContainerId)).query();
        // The count is the size of this page, not of the whole container.
        return new AsyncDbHandler.CommonResponse<>(messages, messages.size(), null);
    }

    /**
     * The container is named by its column ({@link MailMessage#COL_NAME_FOLDER} or "thread_id") and its id.
     */
    public static class Params {
        private final String mAccount;
        private final String mContainerColumn;
        private final Object mContainerId;
        private final int mOffset;
        private final int mLimit;

        public Params(String account, String containerColumn, Object containerId, int offset, int limit) {
            mAccount = account;
            mContainerColumn = containerColumn;
            mContainerId = containerId;
            mOffset = offset;
            mLimit = limit;
        }
    }
}
