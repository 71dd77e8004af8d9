package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.Collections;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Stores a message's content from the server, with its attached files, in place of the stored content of its id and
 * account; the response's item is the stored content, with its row id.
 */
public class InsertMailContent extends DatabaseCommand<MailMessageContent, MailMessageContent, Integer> {

    public InsertMailContent(Context context, MailMessageContent content) {
        super(context, MailMessageContent.class, content);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessageContent, Integer> request(Dao<MailMessageContent, Integer> dao) throws SQLException {
        // The old content of the same message and account is deleted first, so a message keeps a
        // single content row; the old attachment rows are not deleted here.
        DeleteBuilder<MailMessageContent, Integer> delete = dao.deleteBuilder();
        delete.where().eq(MailMessageContent.COL_NAME_ID, new SelectArg(getParams().getId()))
                .and().eq(MailMessageContent.COL_NAME_ACCOUNT, new SelectArg(getParams().getAccount()));
        delete.delete();
        // create() assigns the new row id to the content object.
        int created = dao.create(getParams());
        Dao<Attach, Integer> attaches = DaoManager.createDao(dao.getConnectionSource(), Attach.class);
        // Attachments are stored after the content row exists; getAttachList() must not be null.
        for (Attach attach : getParams().getAttachList()) {
            attaches.create(attach);
        }
        // Reloads the row, so the returned object holds what was stored.
        dao.refresh(getParams());
        return new AsyncDbHandler.CommonResponse<>(Collections.singletonList(getParams()), created, null);
    }
}
