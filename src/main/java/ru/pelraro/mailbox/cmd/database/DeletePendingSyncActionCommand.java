/*
 * Deletes the pending sync actions whose type column equals the type's toString() and whose entity
 * id column equals the given id. It returns the number of rows deleted, which is zero if none
 * matched.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.PendingSyncAction;
import ru.pelraro.mailbox.content.SyncActionType;

/**
 * Drops a queued change once it is synced; the count is the number of rows dropped.
 */
public class DeletePendingSyncActionCommand extends DatabaseCommand<DeletePendingSyncActionCommand.Params, PendingSyncAction, Integer> {

    public DeletePendingSyncActionCommand(Context context, Params params) {
        super(context, PendingSyncAction.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PendingSyncAction, Integer> request(Dao<PendingSyncAction, Integer> dao) throws SQLException {
        DeleteBuilder<PendingSyncAction, Integer> delete = dao.deleteBuilder();
        // The type is compared by its string form, so a row matches only if its type column holds
        // exactly the type's toString().
        delete.where().eq(PendingSyncAction.COL_NAME_TYPE, new SelectArg(getParams().mType.toString()))
                .and().eq(PendingSyncAction.COL_NAME_ENTITY_ID, new SelectArg(getParams().mEntityId));
        return new AsyncDbHandler.CommonResponse<>(delete.delete());
    }

    public static class Params {
        private final SyncActionType mType;
        /**
         * The id of the row the action refers to; ChangeMailTransactionCategoryCommand queues it
         * with the stored sync-info row's id.
         */
        private final int mEntityId;

        public Params(SyncActionType type, int entityId) {
            mType = type;
            mEntityId = entityId;
        }
    }
}
