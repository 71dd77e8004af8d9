/*
 * Runs one UPDATE through the mail message DAO that sets the transaction category column on every
 * row whose id column equals the given message id. The response carries only the number of rows
 * changed, so a caller such as a command group can judge success from it.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Sets the transaction category of a stored mail; the count is the number of rows changed.
 */
public class ChangeMailCategoryCommand extends DatabaseCommand<ChangeMailCategoryCommand.Params, MailMessage, Integer> {

    public ChangeMailCategoryCommand(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
        // The category is bound as a statement argument through SelectArg instead of being written
        // into the SQL text.
        update.updateColumnValue("transaction_category", new SelectArg(getParams().mCategory));
        // Only the id column is matched, with no account condition, so every stored row with this
        // id gets the category.
        update.where().eq(MailMessage.COL_NAME_ID, new SelectArg(getParams().mMessageId));
        // update() returns the number of rows changed; this is zero when no stored mail has the
        // id.
        return new AsyncDbHandler.CommonResponse<>(update.update());
    }

    public static class Params {
        private final MailItemTransactionCategory mCategory;
        private final String mMessageId;

        public Params(MailItemTransactionCategory category, String messageId) {
            mCategory = category;
            mMessageId = messageId;
        }
    }
}
