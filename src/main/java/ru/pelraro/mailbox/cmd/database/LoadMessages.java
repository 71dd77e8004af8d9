/*
 * Reads the stored mails that a selection matches and answers with them and their count; the
 * static EditMessages.select turns the selection into the where clause.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Reads the stored mails of a selection (mails by id, threads in a folder, folders).
 */
public class LoadMessages extends DatabaseCommand<EditMessages.Selection, MailMessage, Integer> {

    public LoadMessages(Context context, EditMessages.Selection selection) {
        super(context, MailMessage.class, selection);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        QueryBuilder<MailMessage, Integer> query = dao.queryBuilder();
        // The where clause must be filled before query() runs, so the rows read depend only on how
        // EditMessages.select turns the selection into conditions.
        EditMessages.select(query.where(), getParams());
        List<MailMessage> messages = query.query();
        return new AsyncDbHandler.CommonResponse<>(messages, messages.size(), null);
    }
}
