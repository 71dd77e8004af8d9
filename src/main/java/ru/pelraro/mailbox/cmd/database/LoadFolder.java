/*
 * Looks up the first folder row with the requested id and account. When none exists it builds an
 * unsaved folder holding just that id and account, so the response always carries a folder and
 * never null.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.server.ContainerRequest;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Reads a folder of an account; a folder the app has not stored yet (its first load) is a new, empty one.
 */
public class LoadFolder extends LoadEntity<Long, MailBoxFolder> {

    public LoadFolder(Context context, ContainerRequest<Long> request) {
        super(context, MailBoxFolder.class, request);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> request(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        MailBoxFolder folder = dao.queryBuilder().where()
                .eq(MailBoxFolder.COL_NAME_ID, new SelectArg(getParams().getContainerId()))
                .and().eq(MailBoxFolder.COL_NAME_ACCOUNT, new SelectArg(getParams().getAccount()))
                .queryForFirst();
        // The new folder is not stored here; only its id and account are set, and its other fields
        // keep their defaults.
        if (folder == null) {
            folder = new MailBoxFolder();
            folder.setId(getParams().getContainerId());
            folder.setAccountName(getParams().getAccount());
        }
        return new AsyncDbHandler.CommonResponse<>(folder);
    }
}
