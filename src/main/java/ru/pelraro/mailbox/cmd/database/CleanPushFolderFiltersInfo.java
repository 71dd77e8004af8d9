/*
 * Deletes, in one DELETE statement, every push filter row whose account column equals the login
 * passed as params. The response carries the number of rows deleted, which is zero when the
 * account had none.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;

/**
 * Forgets the push filters of an account (which of its folders notify), e.g. before its transport changes.
 */
public class CleanPushFolderFiltersInfo extends DatabaseCommand<String, PushFilterEntity, Integer> {

    public CleanPushFolderFiltersInfo(Context context, String login) {
        super(context, PushFilterEntity.class, login);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> request(Dao<PushFilterEntity, Integer> dao) throws SQLException {
        DeleteBuilder<PushFilterEntity, Integer> delete = dao.deleteBuilder();
        // The login is bound as a SelectArg, so it is passed as a statement argument and not
        // spliced into the SQL.
        delete.where().eq(PushFilterEntity.COL_NAME_ACCOUNT, new SelectArg(getParams()));
        return new AsyncDbHandler.CommonResponse<>(delete.delete());
    }
}
