/*
 * Replaces all stored filters of an account with a new list. The delete and the inserts run in one
 * transaction, and the answer is the list that was written.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Filter;

/**
 * Replaces the stored filters of an account with the ones the server sent.
 */
public class StoreFilters extends DatabaseCommand<List<Filter>, Filter, Integer> {

    private final String mAccount;

    public StoreFilters(Context context, String account, List<Filter> filters) {
        super(context, Filter.class, filters);
        mAccount = account;
    }

    @Override
    public AsyncDbHandler.CommonResponse<Filter, Integer> request(final Dao<Filter, Integer> dao) throws SQLException {
        // With the transaction, a failing insert rolls back the delete too, so the old filters are
        // kept rather than lost.
        return TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<AsyncDbHandler.CommonResponse<Filter, Integer>>() {
            @Override
            public AsyncDbHandler.CommonResponse<Filter, Integer> call() throws SQLException {
                // All rows of the account are removed first, so filters missing from the new list
                // disappear.
                DeleteBuilder<Filter, Integer> delete = dao.deleteBuilder();
                delete.where().eq(Filter.COL_NAME_ACCOUNT, new SelectArg(mAccount));
                delete.delete();
                // Each filter is inserted as given; the list's objects are not checked against
                // mAccount.
                for (Filter filter : getParams()) {
                    dao.create(filter);
                }
                // The answer is the input list itself, not a fresh read of the table.
                return new AsyncDbHandler.CommonResponse<>(getParams(), getParams().size(), null);
            }
        });
    }
}
