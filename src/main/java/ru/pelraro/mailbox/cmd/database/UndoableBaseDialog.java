package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Rows of one entity table as they were before a statement removed them: the statement's name,
 * the column names and the raw values of each row.
 */
public class UndoableBaseDialog<T, ID> {

    private final Class<T> mEntityClass;
    private final String mStatementName;
    private final String[] mColumnNames;
    private final List<String[]> mRows;

    public UndoableBaseDialog(Class<T> entityClass, String statementName, String[] columnNames, List<String[]> rows) {
        mEntityClass = entityClass;
        mStatementName = statementName;
        mColumnNames = columnNames;
        mRows = rows;
    }

    public Class<T> getEntityClass() {
        return mEntityClass;
    }

    /**
     * Writes the rows back as they were, replacing the rows of the same keys.
     */
    public void restore(Dao<T, ?> dao) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (String column : mColumnNames) {
            // Names are quoted with backticks, and there is one placeholder per column. For
            // example, columns a and b give "`a`, `b`" and "?, ?".
            columns.append(columns.length() == 0 ? "" : ", ").append('`').append(column).append('`');
            values.append(values.length() == 0 ? "?" : ", ?");
        }
        // SQLite's INSERT OR REPLACE drops any row with a clashing key before inserting. Each row
        // must hold exactly one value per column, in column order.
        String statement = "INSERT OR REPLACE INTO `" + dao.getTableName() + "` (" + columns + ") VALUES (" + values + ")";
        for (String[] row : mRows) {
            dao.executeRaw(statement, row);
        }
    }
}
