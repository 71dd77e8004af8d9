/*
 * Starts the mailbox screen with two inbox messages, one read and one unread. It waits until the
 * unread one's content appears in the database, then checks that the read one's content was not
 * stored.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import com.j256.ormlite.stmt.SelectArg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.ui.MailboxActivity;

import static org.junit.Assert.assertNull;

/**
 * The launcher's check of the inbox (the mail list's refresh, MailEntitiesLoader) fetches the contents of the
 * newest unread mails, and only of those, before they are opened.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefetchOnCheckNewTest {

    private Context context;
    private StubMailbox mailbox;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context);
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void inboxCheckFetchesTheContentsOfItsNewestUnreadMails() throws Exception {
        MailStore.Message read = mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Lunch", "At one");
        // Marked read on the server, so its content must not be prefetched.
        read.unread = false;
        final MailStore.Message unread = mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Dinner", "At eight");
        unread.body = "<p>At eight, at the corner</p>";
        // Creating the screen starts the inbox check; nothing else in the test asks for content.
        Robolectric.buildActivity(MailboxActivity.class).setup();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return contentOf(unread.id) != null;
            }
        });
        // Checked only after the unread content has arrived, so the check has already had its
        // chance to fetch this one too.
        assertNull(contentOf(read.id));
    }

    private MailMessageContent contentOf(String id) throws Exception {
        // SelectArg binds the string id as a query parameter, and queryForFirst gives null when no
        // row has that id.
        return MailContentProvider.<MailMessageContent, Integer>getDao(context, MailMessageContent.class).queryBuilder()
                .where().eq(MailMessageContent.COL_NAME_ID, new SelectArg(id)).queryForFirst();
    }
}
