package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A mail operation kept until it reaches the server.
 */
@DatabaseTable(tableName = "pending_operation")
public class PendingOperation {

    /**
     * Generated by the database on insert; it stays 0 until the row is stored.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
