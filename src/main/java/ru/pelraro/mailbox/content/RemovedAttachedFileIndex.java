package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An attachment removed from a message being written.
 */
@DatabaseTable(tableName = "removed_attached_file_index")
public class RemovedAttachedFileIndex {

    /**
     * Generated by the database on insert; it stays 0 until the row is stored.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
