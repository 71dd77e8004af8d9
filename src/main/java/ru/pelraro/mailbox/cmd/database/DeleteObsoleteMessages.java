/*
 * Deletes the account's stored messages in one container whose id is below a given message id. It
 * then notifies the account's message URI and returns the count deleted. The caller names the
 * container column, and the account and container id come from the load parameters, so the same
 * command works for any container those parameters describe.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Deletes a container's stored messages older than a message id (the last one loaded); the container is the
 * value of the named column (the folder, the thread).
 */
public class DeleteObsoleteMessages extends DatabaseCommand<DeleteObsoleteMessages.Params<?>, MailMessage, Integer> {

    public DeleteObsoleteMessages(Context context, Params<?> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        Params<?> params = getParams();
        DeleteBuilder<MailMessage, Integer> delete = dao.deleteBuilder();
        delete.where().eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(params.mLoadParams.getAccount()))
                .and().eq(params.mContainerColumn, new SelectArg(params.mLoadParams.getContainerId()))
                .and().lt(MailMessage.COL_NAME_ID, new SelectArg(params.mMessageId));
        int deleted = delete.delete();
        // The notification is sent even when nothing was deleted, so observers of the account's
        // messages reload in either case.
        CommonDataManager.from(getContext()).notifyResourceChanged(MailMessage.getContentUri(params.mLoadParams.getAccount()));
        return new AsyncDbHandler.CommonResponse<>(deleted);
    }

    /**
     * ID is the type of the container id in the load parameters; folder loads elsewhere use Long.
     */
    public static class Params<ID> {
        private final LoadMailsParams<ID> mLoadParams;
        private final String mMessageId;
        /**
         * Name of the column the container id is matched against, for example the message folder
         * column.
         */
        private final String mContainerColumn;

        public Params(LoadMailsParams<ID> loadParams, String messageId, String containerColumn) {
            mLoadParams = loadParams;
            mMessageId = messageId;
            mContainerColumn = containerColumn;
        }
    }
}
