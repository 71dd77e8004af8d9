/*
 * Builds two deletes keyed on the profile's login: one on messages through the given DAO, and one
 * on threads through a DAO fetched for MailThread. It runs them messages first, and the response
 * count is the sum of both.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * Deletes an account's stored messages and threads (when the account's thread mode changes).
 */
public class ClearMailItemsDbCommand extends DatabaseCommand<MailboxProfile, MailMessage, Integer> {

    public ClearMailItemsDbCommand(Context context, MailboxProfile profile) {
        super(context, MailMessage.class, profile);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        DeleteBuilder<MailMessage, Integer> messages = dao.deleteBuilder();
        messages.where().eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(getParams().getLogin()));
        // Thread rows live in their own table, so they need a DAO of their own rather than the
        // message DAO passed in.
        Dao<MailThread, Integer> threadDao = getDao(MailThread.class);
        DeleteBuilder<MailThread, Integer> threads = threadDao.deleteBuilder();
        threads.where().eq(MailThread.COL_NAME_ACCOUNT, new SelectArg(getParams().getLogin()));
        // The left operand runs first, so messages go before threads; for example, 12 messages and
        // 3 threads give a count of 15. If the message delete throws, the thread delete never
        // runs.
        return new AsyncDbHandler.CommonResponse<>(messages.delete() + threads.delete());
    }
}
