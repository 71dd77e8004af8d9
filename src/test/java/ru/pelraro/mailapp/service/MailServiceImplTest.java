package ru.pelraro.mailapp.service;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import mailserver.MailStore;
import mailserver.StubMailServer;
import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.server.DefaultHostProvider;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quick actions of the new-mail notification, started by Intent as Android starts the service.
 */
@RunWith(RobolectricTestRunner.class)
public class MailServiceImplTest {

    private static final String LOGIN = "user@example.org";

    private StubMailServer server;
    private Context context;
    private MailStore.Message first;
    private MailStore.Message second;
    private MailStore.Message third;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new StubMailServer().start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(DefaultHostProvider.PREF_SERVER_URL, server.getUrl()).commit();
        MailStore.Account account = server.getStore().addAccount(LOGIN);
        account.addFolder(0, "Inbox");
        account.addFolder(500002, "Trash");
        first = account.addMessage(0, null, "bob@example.org", "First", "one");
        second = account.addMessage(0, null, "bob@example.org", "Second", "two");
        third = account.addMessage(0, null, "bob@example.org", "Third", "three");
        Authenticator.getAccountDataStore(context).addAccountExplicitly(new Account(LOGIN, "com.my.mail"), "secret", null);
        CommonDataManager dataManager = CommonDataManager.from(context);
        dataManager.setAccount(new MailboxProfile(LOGIN, "secret"));
        MailCommandFactoryLocator.from(context).create(new LoadMailsParams<>(dataManager.getMailboxContext(), 0L, 0, 60))
                .execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void removeMailMovesBothToTrash() throws Exception {
        start(LOGIN, "ru.pelraro.mailapp.service.REMOVE_MAIL", first.id, second.id);

        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return first.folder == 500002L && second.folder == 500002L && folderOf(first) == 500002L
                        && folderOf(second) == 500002L;
            }
        });
        assertEquals(0L, third.folder);
        assertEquals(0L, folderOf(third));
    }

    @Test
    public void actionOnUnknownAccountAsksToSignInAndChangesNothing() throws Exception {
        start("nobody@example.org", "ru.pelraro.mailapp.service.REMOVE_MAIL", first.id);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getAllNotifications().size() > 0;
            }
        });
        boolean askedToSignIn = false;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            askedToSignIn |= "Please sign in again".equals(shadowOf(notification).getContentText().toString());
        }
        assertTrue(askedToSignIn);
        Thread.sleep(500);
        assertEquals(0L, first.folder);
        assertEquals(0L, folderOf(first));
    }

    private void start(String account, String action, String... mails) {
        Intent intent = new Intent(context, MailServiceImpl.class).setAction(action)
                .putExtra("account", account).putExtra("mails", mails);
        Robolectric.buildService(MailServiceImpl.class, intent).create().startCommand(0, 1);
    }

    private long folderOf(MailStore.Message message) throws Exception {
        Dao<MailMessage, Integer> dao = MailContentProvider.getDao(context, MailMessage.class);
        return dao.queryForEq(MailMessage.COL_NAME_ID, message.id).get(0).getFolderId();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
