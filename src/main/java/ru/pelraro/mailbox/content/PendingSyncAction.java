package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A category change of a message waiting to be synced with the server.
 */
@DatabaseTable(tableName = "pending_sync_action")
public class PendingSyncAction {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
