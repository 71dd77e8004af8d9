/*
 * Sets one boolean column to true on the stored message that matches both the account and the
 * message id, and answers with the number of rows the update changed (0 when no such message is
 * stored).
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Marks a stored message as answered or forwarded (its is_replied or is_forwarded column) once the answer or
 * forward was sent.
 */
public class MarkOriginalMessage extends DatabaseCommand<MarkOriginalMessage.Params, MailMessage, Integer> {

    /**
     * Column names a caller can place in Params to choose which mark is set.
     */
    public static final String COL_NAME_REPLIED = "is_replied";
    public static final String COL_NAME_FORWARDED = "is_forwarded";

    public MarkOriginalMessage(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
        // The column name is taken from Params as given and is not a bound argument, so it must
        // name a real column of the mail table, such as COL_NAME_REPLIED or COL_NAME_FORWARDED.
        update.updateColumnValue(getParams().mColumn, true);
        // Matching on the account as well as the id limits the update to one account's copy of a
        // message id.
        update.where().eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(getParams().mAccount))
                .and().eq(MailMessage.COL_NAME_ID, new SelectArg(getParams().mMessageId));
        // update() returns the count of rows changed, which becomes the whole response.
        return new AsyncDbHandler.CommonResponse<>(update.update());
    }

    public static class Params {
        private final String mAccount;
        private final String mMessageId;
        private final String mColumn;

        public Params(String account, String messageId, String column) {
            mAccount = account;
            mMessageId = messageId;
            mColumn = column;
        }
    }
}
