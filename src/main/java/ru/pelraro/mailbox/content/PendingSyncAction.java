package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A category change of a message waiting to be synced with the server: its action type and the id of the
 * change's row (a {@link ChangeMailCategorySyncInfo}).
 */
@DatabaseTable(tableName = "pending_sync_action")
public class PendingSyncAction {

    public static final String COL_NAME_TYPE = "type";
    public static final String COL_NAME_ENTITY_ID = "entity_id";

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = COL_NAME_TYPE)
    private String mType;
    @DatabaseField(columnName = COL_NAME_ENTITY_ID)
    private int mEntityId;
    @DatabaseField(columnName = "login")
    private String mLogin;

    /**
     * The no-argument constructor ORMLite uses to build rows it reads.
     */
    PendingSyncAction() {
    }

    public PendingSyncAction(SyncActionType type, int entityId, String login) {
        // The type is stored as its toString text, so changing that text stops matching rows
        // already stored.
        mType = type.toString();
        mEntityId = entityId;
        mLogin = login;
    }

    public String getType() {
        return mType;
    }

    public int getEntityId() {
        return mEntityId;
    }
}
