/*
 * Creates one pending sync action row from the type, entity id and login. The response holds the
 * count that create returns, not the new row.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.PendingSyncAction;
import ru.pelraro.mailbox.content.SyncActionType;

/**
 * Queues a change for the account's next sync.
 */
public class InsertSyncActionToDb extends DatabaseCommand<InsertSyncActionToDb.Params, PendingSyncAction, Integer> {

    public InsertSyncActionToDb(Context context, Params params) {
        super(context, PendingSyncAction.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PendingSyncAction, Integer> request(Dao<PendingSyncAction, Integer> dao) throws SQLException {
        return new AsyncDbHandler.CommonResponse<>(dao.create(new PendingSyncAction(getParams().mType, getParams().mEntityId, getParams().mLogin)));
    }

    public static class Params {
        private final SyncActionType mType;
        /**
         * The id of the row the change refers to, for example the stored category-change info.
         */
        private final int mEntityId;
        /**
         * The login of the account the queued action belongs to.
         */
        private final String mLogin;

        public Params(SyncActionType type, int entityId, String login) {
            mType = type;
            mEntityId = entityId;
            mLogin = login;
        }
    }
}
