package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A search the user ran, offered again as a suggestion.
 */
@DatabaseTable(tableName = "recent_mailbox_search")
public class RecentMailboxSearch {

    /**
     * Generated by the database on insert; it stays 0 until the row is stored.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
