package ru.pelraro.mailbox.content;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import mailserver.MailStore;
import mailserver.StubMailServer;
import ru.pelraro.MailCommandFactoryLocator;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.cmd.server.DefaultHostProvider;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edits of the list's edit mode (a CommonEditorFactory over the selection): the database changes at once, the
 * server after the undo delay.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorFactoryTest {

    private static final String LOGIN = "user@example.org";

    private StubMailServer server;
    private MailStore.Account account;
    private Context context;
    private CommonDataManager dataManager;
    private MailStore.Message first;
    private MailStore.Message second;
    private boolean undoPrepared;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new StubMailServer().start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(DefaultHostProvider.PREF_SERVER_URL, server.getUrl())
                .putLong("prefs_key_undo_delay", 0L).commit();
        account = server.getStore().addAccount(LOGIN);
        account.addFolder(0, "Inbox");
        account.addFolder(7, "Work");
        account.addFolder(500002, "Trash");
        first = account.addMessage(0, null, "bob@example.org", "First", "one");
        second = account.addMessage(0, null, "bob@example.org", "Second", "two");
        Authenticator.getAccountDataStore(context).addAccountExplicitly(new Account(LOGIN, "com.my.mail"), "secret", null);
        dataManager = CommonDataManager.from(context);
        dataManager.setAccount(new MailboxProfile(LOGIN, "secret"));
        MailCommandFactoryLocator.from(context).create(new LoadMailsParams<>(dataManager.getMailboxContext(), 0L, 0, 60))
                .execute(ArbiterFactory.getInstance(context)).get(20, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void markReadReachesServerAfterUndoDelay() throws Exception {
        edit(first).mark(MarkOperation.UNREAD_UNSET);
        awaitUndoPrepared();
        assertFalse(stored(first).isUnread());
        assertTrue("the server waits for the undo delay", first.unread);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !first.unread;
            }
        });
        assertTrue(second.unread);
    }

    @Test
    public void moveToFolderReachesServerAfterUndoDelay() throws Exception {
        edit(first).move(7L);
        awaitUndoPrepared();
        assertEquals(7L, stored(first).getFolderId());
        assertEquals("the server waits for the undo delay", 0L, first.folder);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return first.folder == 7L;
            }
        });
        assertEquals(0L, second.folder);
    }

    private Editor<?> edit(MailStore.Message message) {
        EditorFactory factory = new EditorFactory.CommonEditorFactory(new EditOperationContextImpl(new long[]{0L}, false),
                Collections.singletonList(message.id), Collections.<String>emptyList(), Collections.<MetaThread>emptyList());
        return factory.edit(dataManager).withUndoListener(new UndoPreparedListener() {
            @Override
            public void onUndoPrepared() {
                undoPrepared = true;
            }

            @Override
            public void onUndoCancelled() {
            }

            @Override
            public void onUndoRun(Context context) {
            }
        });
    }

    private MailMessage stored(MailStore.Message message) throws Exception {
        Dao<MailMessage, Integer> dao = MailContentProvider.getDao(context, MailMessage.class);
        List<MailMessage> found = dao.queryForEq(MailMessage.COL_NAME_ID, message.id);
        return found.get(0);
    }

    private void awaitUndoPrepared() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return undoPrepared;
            }
        });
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
