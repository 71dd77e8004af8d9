package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Drops a stored folder of its account.
 */
public class DeleteFolder extends DatabaseCommand<MailBoxFolder, MailBoxFolder, Integer> {

    public DeleteFolder(Context context, MailBoxFolder folder) {
        super(context, MailBoxFolder.class, folder);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> request(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        DeleteBuilder<MailBoxFolder, Integer> delete = dao.deleteBuilder();
        delete.where().eq(MailBoxFolder.COL_NAME_ID, new SelectArg(getParams().getId()))
                .and().eq(MailBoxFolder.COL_NAME_ACCOUNT, new SelectArg(getParams().getAccountName()));
        return new AsyncDbHandler.CommonResponse<>(delete.delete());
    }
}
