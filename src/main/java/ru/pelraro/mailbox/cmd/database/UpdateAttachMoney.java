/*
 * Sets one column to a value on every AttachMoney row with a given transaction id. Subclasses
 * choose the column through getColumnName, and the answer is the number of rows updated.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.AttachMoney;

/**
 * Sets one column of every money transfer with a transaction id; subclasses name the column.
 */
public abstract class UpdateAttachMoney<T> extends DatabaseCommand<UpdateAttachMoney.Params<T>, AttachMoney, Integer> {

    public UpdateAttachMoney(Context context, Params<T> params) {
        super(context, AttachMoney.class, params);
    }

    /**
     * Called on each request to name the column that the value in Params is written to.
     */
    protected abstract String getColumnName();

    @Override
    public AsyncDbHandler.CommonResponse<AttachMoney, Integer> request(Dao<AttachMoney, Integer> dao) throws SQLException {
        UpdateBuilder<AttachMoney, Integer> update = dao.updateBuilder();
        // The value is bound as a parameter, so its type T must fit the subclass's column.
        update.updateColumnValue(getColumnName(), new SelectArg(getParams().mValue));
        // Every row with this transaction id is changed, not just the first.
        update.where().eq(AttachMoney.COL_NAME_TRANSACTION_ID, new SelectArg(getParams().mTransactionId));
        // The count is 0 when no transfer has the transaction id.
        return new AsyncDbHandler.CommonResponse<>(update.update());
    }

    public static class Params<T> {
        private final String mTransactionId;
        private final T mValue;

        public Params(String transactionId, T value) {
            mTransactionId = transactionId;
            mValue = value;
        }
    }
}
