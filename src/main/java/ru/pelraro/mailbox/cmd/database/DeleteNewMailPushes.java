/*
 * Builds a WHERE clause for the account and, when message ids are given, for those ids too. It
 * then hands the DAO and the clause to DeleteNewMailPushRequest, and executeRequest produces the
 * response.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NewMailPush;

/**
 * Forgets the new-mail pushes of an account (of some of its messages only, when they are given); the answer holds
 * the pushes deleted.
 */
public class DeleteNewMailPushes extends DatabaseCommand<ClearNotificationParams, NewMailPush, String> {

    public DeleteNewMailPushes(Context context, ClearNotificationParams params) {
        super(context, NewMailPush.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<NewMailPush, String> request(Dao<NewMailPush, String> dao) throws SQLException {
        Where<NewMailPush, String> where = dao.queryBuilder().where();
        where.eq(NewMailPush.COL_NAME_PROFILE_ID, new SelectArg(getParams().getAccount()));
        String[] ids = getParams().getMessageIds();
        // With null ids the account condition stands alone, so every push stored for the account
        // matches.
        if (ids != null) {
            Object[] args = new Object[ids.length];
            for (int i = 0; i < ids.length; i++) {
                // Each id is wrapped in its own SelectArg, so the ids are bound as arguments
                // instead of being written into the SQL.
                args[i] = new SelectArg(ids[i]);
            }
            where.and().in(NewMailPush.COL_NAME_MESSAGE_ID, args);
        }
        DeleteNewMailPushRequest request = new DeleteNewMailPushRequest();
        request.setDao(dao);
        // The clause comes from a query builder, not a delete builder; DeleteNewMailPushRequest
        // decides how it is applied.
        request.setWhere(where);
        return request.executeRequest();
    }
}
