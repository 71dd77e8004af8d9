/*
 * Template for a single ORMLite statement. Callers set the Dao and Where; executeRequest then asks
 * the subclass for a builder, applies the stored Where to it, and lets the subclass run it into a
 * CommonResponse. Both setters return this for chaining, and the Dao must be set before
 * executeRequest whenever createBuilder relies on getDao.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;

/**
 * The base class for database statements.
 * It keeps the Dao and the Where clause of a request
 * and builds the statement from them.
 */
public abstract class DatabaseRequest<T, ID, B extends StatementBuilder<T, ID>> {

    private Dao<T, ID> dao;
    private Where<T, ID> where;

    protected DatabaseRequest() {
    }

    public DatabaseRequest<T, ID, B> setDao(Dao<T, ID> dao) {
        this.dao = dao;
        return this;
    }

    public DatabaseRequest<T, ID, B> setWhere(Where<T, ID> where) {
        this.where = where;
        return this;
    }

    protected Dao<T, ID> getDao() {
        return dao;
    }

    protected Where<T, ID> getWhere() {
        return where;
    }

    protected abstract AsyncDbHandler.CommonResponse<T, ID> executeBuilder(B builder) throws SQLException;

    protected final AsyncDbHandler.CommonResponse<T, ID> executeRequest() throws SQLException {
        final B builder = createBuilder();
        builder.setWhere(getWhere());
        return executeBuilder(builder);
    }

    protected abstract B createBuilder();
}
