/*
 * Reads an account's Filter rows, narrowed to one filter id when one is given, and answers with
 * the list and its size.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Filter;

/**
 * Reads the stored filters of an account, or the one with the given id.
 */
public class SelectFilters extends DatabaseCommand<String, Filter, Integer> {

    /**
     * Null means every filter of the account; otherwise only rows with this filter id.
     */
    private final String mFilterId;

    public SelectFilters(Context context, String account, String filterId) {
        super(context, Filter.class, account);
        mFilterId = filterId;
    }

    @Override
    public AsyncDbHandler.CommonResponse<Filter, Integer> request(Dao<Filter, Integer> dao) throws SQLException {
        Where<Filter, Integer> where = dao.queryBuilder().where().eq(Filter.COL_NAME_ACCOUNT, new SelectArg(getParams()));
        // The account condition is always applied; the filter id is only ANDed on when present.
        if (mFilterId != null) {
            where.and().eq(Filter.COL_NAME_FILTER_ID, new SelectArg(mFilterId));
        }
        List<Filter> filters = where.query();
        return new AsyncDbHandler.CommonResponse<>(filters, filters.size(), null);
    }
}
