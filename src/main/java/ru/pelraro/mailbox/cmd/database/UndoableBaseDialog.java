package ru.pelraro.mailbox.cmd.database;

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
}
