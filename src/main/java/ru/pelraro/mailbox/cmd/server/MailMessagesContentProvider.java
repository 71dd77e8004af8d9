package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;

/**
 * Writes what the server said about a folder's content into the database.
 */
class MailMessagesContentProvider {

    private MailMessagesContentProvider() {
    }

    /**
     * Stores the folder's content version (its server last-modified mark); any version the server never sent,
     * such as -1, makes the next load fetch the folder in full.
     */
    static void updateFolderContentVersion(Context context, String account, long folderId, long version) {
        Dao<MailBoxFolder, Integer> dao = MailContentProvider.getDao(context, MailBoxFolder.class);
        try {
            UpdateBuilder<MailBoxFolder, Integer> update = dao.updateBuilder();
            // SelectArg binds the value as a query argument rather than building it into the SQL
            // text.
            update.updateColumnValue("server_last_modified", new SelectArg(version));
            // Matches id and account together, so only this account's folder changes.
            update.where().eq(MailBoxFolder.COL_NAME_ID, new SelectArg(folderId))
                    .and().eq(MailBoxFolder.COL_NAME_ACCOUNT, new SelectArg(account));
            // When no row matches, nothing is updated and no error is raised.
            update.update();
        } catch (SQLException e) {
            // The SQLException is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
