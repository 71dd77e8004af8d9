/*
 * Checks that MailBodyFormatCommand rereads the message content from the database rather than
 * formatting the object it is given. The passed instance is loaded before body_html is set. The
 * command's output must nonetheless wrap the later stored html in a body element, and that
 * formatted html must also be written back to the row.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessageContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MailBodyFormatCommandTest {

    @Test
    public void aContentWithoutHtmlIsReadAgainThenFormattedAndStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Dao<MailMessageContent, Integer> contents = MailContentProvider.getDao(context, MailMessageContent.class);
        // The row gets only an id and an account, so the instance queried next has no html body.
        contents.executeRaw("INSERT INTO mail_message_content (id, account) VALUES ('m1', 'user@example.org')");
        MailMessageContent withoutHtml = contents.queryForAll().get(0);
        // The update runs after the snapshot, so only the stored row, not withoutHtml, carries the
        // html.
        contents.executeRaw("UPDATE mail_message_content SET body_html = '<p>Hi</p>'");

        Object result = new MailBodyFormatCommand(context, withoutHtml, "user@example.org")
                .execute(ArbiterFactory.getInstance(context)).get(10, TimeUnit.SECONDS);

        // The command returns a CommandStatus whose data is the formatted content.
        MailMessageContent formatted = (MailMessageContent) ((CommandStatus<?>) result).getData();
        assertTrue(formatted.getFormattedBodyHtml().contains("<body><p>Hi</p></body>"));
        assertEquals(formatted.getFormattedBodyHtml(), contents.queryForAll().get(0).getFormattedBodyHtml());
    }
}
