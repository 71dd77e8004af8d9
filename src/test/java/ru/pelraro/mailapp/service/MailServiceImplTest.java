/*
 * Starts MailServiceImpl with notification-action Intents that carry an account login and message
 * ids, then checks both the stub server and the local store. setUp adds three messages to folder 0
 * and loads it, so each test can show that only the named mails changed. start builds the service,
 * creates it and delivers one start command, the way Android runs a started service.
 */
package ru.pelraro.mailapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quick actions of the new-mail notification, started by Intent as Android starts the service.
 */
@RunWith(RobolectricTestRunner.class)
public class MailServiceImplTest {

    private StubMailbox mailbox;
    private Context context;
    private MailStore.Message first;
    private MailStore.Message second;
    private MailStore.Message third;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context);
        first = mailbox.account.addMessage(0, null, "bob@example.org", "First", "one");
        second = mailbox.account.addMessage(0, null, "bob@example.org", "Second", "two");
        third = mailbox.account.addMessage(0, null, "bob@example.org", "Third", "three");
        mailbox.loadFolder(0);
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void removeMailMovesBothToTrash() throws Exception {
        // Two ids travel in one Intent. Both must end in folder 500002 on the server and in the
        // store, while third stays in folder 0.
        start(StubMailbox.LOGIN, "ru.pelraro.mailapp.service.REMOVE_MAIL", first.id, second.id);

        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return first.folder == 500002L && second.folder == 500002L && mailbox.stored(first).getFolderId() == 500002L
                        && mailbox.stored(second).getFolderId() == 500002L;
            }
        });
        assertEquals(0L, third.folder);
        assertEquals(0L, mailbox.stored(third).getFolderId());
    }

    @Test
    public void actionOnUnknownAccountAsksToSignInAndChangesNothing() throws Exception {
        // The login is not the stub account's, and a notification asking to sign in is expected.
        start("nobody@example.org", "ru.pelraro.mailapp.service.REMOVE_MAIL", first.id);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getAllNotifications().size() > 0;
            }
        });
        boolean askedToSignIn = false;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // The |= lets any one matching notification satisfy the check, whatever else was
            // posted.
            askedToSignIn |= "Please sign in again".equals(shadowOf(notification).getContentText().toString());
        }
        assertTrue(askedToSignIn);
        // Leaves time for a move to reach the server and the store before checking that the mail
        // stayed in folder 0.
        Thread.sleep(500);
        assertEquals(0L, first.folder);
        assertEquals(0L, mailbox.stored(first).getFolderId());
    }

    private void start(String account, String action, String... mails) {
        Intent intent = new Intent(context, MailServiceImpl.class).setAction(action)
                .putExtra("account", account).putExtra("mails", mails);
        // Passes flags 0 and start id 1 to onStartCommand.
        Robolectric.buildService(MailServiceImpl.class, intent).create().startCommand(0, 1);
    }
}
