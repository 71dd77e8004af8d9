/*
 * Stores a folder's last server message id when the new id is newer by String order or a reset is
 * asked for. It first loads the folder of the given id and account, then decides, then writes the
 * whole folder row back.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Records the newest message id added to a folder; a reset writes it even when it is older than the stored one.
 */
public class UpdateFolderLastMessageId extends DatabaseCommand<UpdateFolderLastMessageId.Params, MailBoxFolder, Integer> {

    public UpdateFolderLastMessageId(Context context, Params params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> request(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        Params params = getParams();
        // The folder is matched by id and by the profile's login, so an id from another account
        // finds nothing.
        MailBoxFolder folder = dao.queryBuilder().where()
                .eq(MailBoxFolder.COL_NAME_ID, new SelectArg(params.mFolderId))
                .and().eq(MailBoxFolder.COL_NAME_ACCOUNT, new SelectArg(params.mMailboxContext.getProfile().getLogin()))
                .queryForFirst();
        String stored = folder == null ? null : folder.getServerLastMessageId();
        // A missing folder always gives 0. Otherwise the id is written on a reset, when nothing is
        // stored yet, or when the new id sorts after the stored one. For example, "160" replaces
        // "150", while "140" is kept out unless it is a reset.
        if (folder == null || !(params.mResetNeeded || stored == null
                || (params.mLastMessageId != null && params.mLastMessageId.compareTo(stored) > 0))) {
            return new AsyncDbHandler.CommonResponse<>(0);
        }
        // On a reset a null new id is written too, clearing the stored one.
        folder.setServerLastMessageId(params.mLastMessageId);
        return new AsyncDbHandler.CommonResponse<>(dao.update(folder));
    }

    public static class Params {
        private final MailboxContext mMailboxContext;
        private final long mFolderId;
        private final String mLastMessageId;
        private final boolean mResetNeeded;

        public Params(MailboxContext mailboxContext, long folderId, String lastMessageId, boolean resetNeeded) {
            mMailboxContext = mailboxContext;
            mFolderId = folderId;
            mLastMessageId = lastMessageId;
            mResetNeeded = resetNeeded;
        }
    }
}
