/*
 * Queries the stored folders whose account column equals the account given at construction, and
 * answers with the whole list and its size.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Reads the stored folders of an account.
 */
public class LoadFolders extends DatabaseCommand<String, MailBoxFolder, Integer> {

    public LoadFolders(Context context, String account) {
        super(context, MailBoxFolder.class, account);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> request(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        // The account is compared for equality only, so an account with no stored folders gives an
        // empty list and a count of 0.
        List<MailBoxFolder> folders = dao.queryForEq(MailBoxFolder.COL_NAME_ACCOUNT, getParams());
        return new AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>(folders, folders.size(), null);
    }
}
