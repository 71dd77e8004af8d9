package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A mail filter of an account, kept as the server last sent it.
 */
@DatabaseTable(tableName = "filter")
public class Filter {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
