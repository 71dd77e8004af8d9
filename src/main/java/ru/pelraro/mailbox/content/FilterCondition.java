package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One condition of a mail filter.
 */
@DatabaseTable(tableName = "filter_condition")
public class FilterCondition {

    /**
     * The generated key is the only mapped column, so ORMLite creates the table with this one
     * column.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
