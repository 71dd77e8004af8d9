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

import java.util.Arrays;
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
import ru.pelraro.mailbox.cmd.MoveAction;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.cmd.server.DefaultHostProvider;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edits of the list's edit mode (a CommonEditorFactory over the selection): the database changes at once, the
 * server after the undo delay; an undo within the delay restores the database and sends nothing.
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
        account.addFolder(950, "Spam");
        account.addFolder(500002, "Trash");
        account.addFolder(500009, "Archive");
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
    public void markUnreadReachesServer() throws Exception {
        first.unread = false;
        edit(first).mark(MarkOperation.UNREAD_SET);
        awaitUndoPrepared();
        assertTrue(stored(first).isUnread());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return first.unread;
            }
        });
    }

    @Test
    public void flagReachesServer() throws Exception {
        edit(first, second).mark(MarkOperation.FLAG_SET);
        awaitUndoPrepared();
        assertTrue(stored(first).isFlagged() && stored(second).isFlagged());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return first.flagged && second.flagged;
            }
        });
    }

    @Test
    public void moveToFolderReachesServer() throws Exception {
        assertMoved(7L, edit(first).move(7L));
    }

    @Test
    public void archiveReachesServer() throws Exception {
        assertMoved(500009L, edit(first).move(500009L));
    }

    @Test
    public void deleteMovesToTrash() throws Exception {
        assertMoved(500002L, edit(first).move(500002L));
    }

    @Test
    public void spamMovesToSpamFolder() throws Exception {
        assertMoved(950L, edit(first).spam());
    }

    @Test
    public void undoWithinDelayRestoresDatabaseAndSendsNothing() throws Exception {
        MoveAction action = edit(first).move(500002L);
        awaitUndoPrepared();
        assertEquals(500002L, stored(first).getFolderId());
        action.undo();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stored(first).getFolderId() == 0L;
            }
        });
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0L, first.folder);
        for (StubMailServer.Request request : server.getRequests()) {
            assertFalse(request.toString(), request.path.equals("cgi-bin/movemsg"));
        }
    }

    private void assertMoved(final long folder, MoveAction action) throws Exception {
        awaitUndoPrepared();
        assertEquals(folder, stored(first).getFolderId());
        assertEquals("the server waits for the undo delay", 0L, first.folder);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return first.folder == folder;
            }
        });
        assertEquals(0L, second.folder);
    }

    private Editor<?> edit(MailStore.Message... messages) {
        String[] ids = new String[messages.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = messages[i].id;
        }
        EditorFactory factory = new EditorFactory.CommonEditorFactory(new EditOperationContextImpl(new long[]{0L}, false),
                Arrays.asList(ids), Collections.<String>emptyList(), Collections.<MetaThread>emptyList());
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
