/*
 * Selects the rows of a DAO's table that a where clause picks and wraps them with their count.
 */
package ru.pelraro.mailbox.cmd;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;

/**
 * Reads the rows that a where clause selects from a DAO's table.
 */
public class DaoQueryHelper<T, ID> {

    private Dao<T, ID> mDao;
    private Where<T, ID> mWhere;

    public void setDao(Dao<T, ID> dao) {
        mDao = dao;
    }

    public void setWhere(Where<T, ID> where) {
        mWhere = where;
    }

    /**
     * Call both setters first, or the first line fails on a null DAO. The count is the size of the
     * list read, so a selection that matches nothing gives an empty list and 0.
     */
    public AsyncDbHandler.CommonResponse<T, ID> executeQuery() throws SQLException {
        QueryBuilder<T, ID> builder = mDao.queryBuilder();
        builder.setWhere(mWhere);
        List<T> rows = builder.query();
        return new AsyncDbHandler.CommonResponse<T, ID>(rows, rows.size(), null);
    }
}
