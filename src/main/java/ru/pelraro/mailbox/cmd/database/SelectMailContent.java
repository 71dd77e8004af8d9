package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Reads the stored content of a message of an account, if it holds the body of the asked type (its item;
 * none otherwise).
 */
public class SelectMailContent extends DatabaseCommand<SelectMailContent.a, MailMessageContent, Integer> {

    /**
     * The body a reader needs.
     */
    public enum ContentType {
        /**
         * Each type names the column that must be non-null for a content to count as holding that
         * body.
         */
        HTML(MailMessageContent.COL_NAME_BODY_HTML),
        FORMATTED_HTML(MailMessageContent.COL_NAME_FORMATTED_BODY);

        private final String mColumn;

        ContentType(String column) {
            mColumn = column;
        }
    }

    public SelectMailContent(Context context, a params) {
        super(context, MailMessageContent.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessageContent, Integer> request(Dao<MailMessageContent, Integer> dao) throws SQLException {
        // The id and the account must both match.
        Where<MailMessageContent, Integer> where = dao.queryBuilder().where()
                .eq(MailMessageContent.COL_NAME_ID, new SelectArg(getParams().mId))
                .and().eq(MailMessageContent.COL_NAME_ACCOUNT, new SelectArg(getParams().mLogin))
                .and().isNotNull(getParams().mContentType.mColumn);
        List<MailMessageContent> contents = where.query();
        return new AsyncDbHandler.CommonResponse<>(contents, contents.size(), null);
    }

    /**
     * Which message's content (by id and account) and which body it must hold.
     */
    public static class a {
        private final String mId;
        private final String mLogin;
        private final ContentType mContentType;

        public a(String id, String login, ContentType contentType) {
            mId = id;
            mLogin = login;
            mContentType = contentType;
        }
    }
}
