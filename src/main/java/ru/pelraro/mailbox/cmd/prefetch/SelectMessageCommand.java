/*
 * Queries the local database for the mail rows whose id and account both match the request's
 * container id and account. It then wraps those rows, with their count, in a response. Both values
 * go in as SelectArg placeholders, so they are bound as query arguments and not joined into the
 * SQL text.
 */
package ru.pelraro.mailbox.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.server.ContainerRequest;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Reads a stored mail of an account by its id.
 */
public class SelectMessageCommand extends DatabaseCommand<ContainerRequest<String>, MailMessage, Integer> {

    public SelectMessageCommand(Context context, ContainerRequest<String> request) {
        super(context, MailMessage.class, request);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        List<MailMessage> messages = dao.queryBuilder().where()
                .eq(MailMessage.COL_NAME_ID, new SelectArg(getParams().getContainerId()))
                .and().eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(getParams().getAccount())).query();
        // The count is the number of rows found, 0 when no mail matches; the third argument is
        // left null.
        return new AsyncDbHandler.CommonResponse<>(messages, messages.size(), null);
    }
}
