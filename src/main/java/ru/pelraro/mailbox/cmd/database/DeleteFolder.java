/*
 * Deletes the folder rows that match both the folder's id and its account name. It then notifies
 * the folder URI under the content provider's authority and returns the count deleted.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Drops a stored folder of its account; the folder lists read their folders again.
 */
public class DeleteFolder extends DatabaseCommand<MailBoxFolder, MailBoxFolder, Integer> {

    public DeleteFolder(Context context, MailBoxFolder folder) {
        super(context, MailBoxFolder.class, folder);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> request(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        DeleteBuilder<MailBoxFolder, Integer> delete = dao.deleteBuilder();
        // Matching on the account as well as the id means a folder with the same id in another
        // account is left alone.
        delete.where().eq(MailBoxFolder.COL_NAME_ID, new SelectArg(getParams().getId()))
                .and().eq(MailBoxFolder.COL_NAME_ACCOUNT, new SelectArg(getParams().getAccountName()));
        int deleted = delete.delete();
        // The notification comes after the delete, so a listener that reloads no longer sees the
        // folder. It is sent even when nothing was deleted.
        CommonDataManager.from(getContext()).notifyResourceChanged(Uri.parse("content://" + MailContentProvider.AUTHORITY + "/folder"));
        return new AsyncDbHandler.CommonResponse<>(deleted);
    }
}
