/*
 * Fills in a message's empty snippet from the plain-text body of its content and saves the message
 * through the Dao.
 */
package ru.pelraro.mailbox.cmd.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;

class SnippetUpdater {

    private final Dao<MailMessage, Integer> dao;
    private final MailMessageContent content;
    private final int maxLength;

    SnippetUpdater(Dao<MailMessage, Integer> dao, MailMessageContent content, int maxLength) {
        this.dao = dao;
        this.content = content;
        this.maxLength = maxLength;
    }

    void updateSnippet(MailMessage message) throws SQLException {
        String bodyPlain = content.getBodyPlain();
        if (TextUtils.isEmpty(message.getSnippet()) && !TextUtils.isEmpty(bodyPlain)) {
            // Keeps at most maxLength characters: with maxLength 100, a 250-character body gives
            // its first 100, and a 40-character body is kept whole. A message that already has a
            // snippet, or a content with an empty body, causes no update.
            message.setSnippet(bodyPlain.substring(0, Math.min(maxLength, bodyPlain.length())));
            dao.update(message);
        }
    }
}
