/*
 * Copies the message and unread counters from a list of server folders into the stored folder rows
 * with the same id and account. The answer is the total number of rows updated.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Writes the message and unread counters the server sent into the stored folders.
 */
public class UpdateFoldersCountersCommand extends DatabaseCommand<UpdateFoldersCountersCommand.Params, MailBoxFolder, Integer> {

    public UpdateFoldersCountersCommand(Context context, Params params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> request(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        // Sum of rows changed over all folders; folders with no stored row add 0.
        int count = 0;
        for (MailBoxFolder folder : getParams().getFolders()) {
            // A fresh builder for each folder keeps one folder's where clause from carrying over
            // to the next.
            UpdateBuilder<MailBoxFolder, Integer> update = dao.updateBuilder();
            // Only these two columns change; the rest of the stored row is left as it is.
            update.updateColumnValue("messages_count", new SelectArg(folder.getMessagesCount()));
            update.updateColumnValue("unread_count", new SelectArg(folder.getUnreadMessagesCount()));
            // Matching on the account too keeps a folder id shared by two accounts from updating
            // the wrong row.
            update.where().eq(MailBoxFolder.COL_NAME_ID, new SelectArg(folder.getId()))
                    .and().eq(MailBoxFolder.COL_NAME_ACCOUNT, new SelectArg(folder.getAccountName()));
            // There is no transaction, so a failure partway leaves the earlier folders already
            // updated.
            count += update.update();
        }
        // An empty folder list gives 0.
        return new AsyncDbHandler.CommonResponse<>(count);
    }

    public static class Params {
        private final List<MailBoxFolder> mFolders;

        public Params(List<MailBoxFolder> folders) {
            mFolders = folders;
        }

        public List<MailBoxFolder> getFolders() {
            return mFolders;
        }
    }
}
