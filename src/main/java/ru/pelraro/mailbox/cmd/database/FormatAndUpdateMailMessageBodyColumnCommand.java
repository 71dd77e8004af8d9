/*
 * Wraps the content's HTML body in a page whose viewport meta tag uses the device width at scale
 * one. It writes that string to the formatted body column of the row with the content's generated
 * id, and returns the string itself rather than a row count.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Makes a message's HTML body a page that fits the screen and stores it in the content's formatted body
 * column; the response's object is the formatted body.
 */
public class FormatAndUpdateMailMessageBodyColumnCommand
        extends DatabaseCommand<MailMessageContent, MailMessageContent, Integer> {

    /**
     * The column is named here directly rather than taken from a constant of the content class.
     */
    private static final String COL_NAME_FORMATTED_BODY = "formatted_body";

    public FormatAndUpdateMailMessageBodyColumnCommand(Context context, MailMessageContent content) {
        super(context, MailMessageContent.class, content);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public AsyncDbHandler.CommonResponse<MailMessageContent, Integer> request(Dao<MailMessageContent, Integer> dao) throws SQLException {
        // The body is concatenated as is, so a null body becomes the text "null" inside the body
        // tags.
        String formatted = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
                + "<body>" + getParams().getBodyHTML() + "</body></html>";
        UpdateBuilder<MailMessageContent, Integer> update = dao.updateBuilder();
        update.updateColumnValue(COL_NAME_FORMATTED_BODY, new SelectArg(formatted));
        // The row is matched by its generated id, not by message id, so the content must already
        // be stored for any row to change.
        update.where().idEq(getParams().getGeneratedId());
        // The count from update is discarded; even with zero rows changed, the formatted body is
        // still returned.
        update.update();
        return new AsyncDbHandler.CommonResponse(formatted);
    }
}
