/*
 * setUp gives the stub server a Work folder (7) and two inbox messages, sets the undo delay
 * preference to zero, and loads the inbox locally. Each test edits only the first message through
 * a CommonEditorFactory and waits until the undo listener reports it is prepared. It then checks
 * that the local row has changed while the server copy has not. After that it polls until the
 * server catches up, and checks that the second message stayed untouched.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Edits of the list's edit mode (a CommonEditorFactory over the selection): the database changes at once, the
 * server after the undo delay.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorFactoryTest {

    private StubMailbox mailbox;
    private MailStore.Message first;
    private MailStore.Message second;
    /**
     * Set only by the undo listener's onUndoPrepared and polled by awaitUndoPrepared.
     */
    private boolean undoPrepared;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
        // commit writes the preference synchronously, so the zero delay is in place before any
        // edit reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("prefs_key_undo_delay", 0L).commit();
        mailbox.account.addFolder(7, "Work");
        first = mailbox.account.addMessage(0, null, "bob@example.org", "First", "one");
        second = mailbox.account.addMessage(0, null, "bob@example.org", "Second", "two");
        // Loading folder 0 stores both messages locally, so the editor and mailbox.stored can find
        // them.
        mailbox.loadFolder(0);
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void markReadReachesServerAfterUndoDelay() throws Exception {
        // UNREAD_UNSET clears the unread flag, which marks the message read.
        edit(first).mark(MarkOperation.UNREAD_UNSET);
        awaitUndoPrepared();
        assertFalse(mailbox.stored(first).isUnread());
        assertTrue("the server waits for the undo delay", first.unread);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !first.unread;
            }
        });
        // The second message, never selected, stays unread on the server.
        assertTrue(second.unread);
    }

    @Test
    public void moveToFolderReachesServerAfterUndoDelay() throws Exception {
        edit(first).move(7L);
        awaitUndoPrepared();
        assertEquals(7L, mailbox.stored(first).getFolderId());
        assertEquals("the server waits for the undo delay", 0L, first.folder);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return first.folder == 7L;
            }
        });
        // The unselected message remains in folder 0.
        assertEquals(0L, second.folder);
    }

    private Editor<?> edit(MailStore.Message message) {
        // The selection holds only this message's id, with no other ids or threads.
        EditorFactory factory = new EditorFactory.CommonEditorFactory(new EditOperationContextImpl(new long[]{0L}, false),
                Collections.singletonList(message.id), Collections.<String>emptyList(), Collections.<MetaThread>emptyList());
        // The listener only records that undo was prepared; cancel and run are ignored.
        return factory.edit(CommonDataManager.from(RuntimeEnvironment.getApplication())).withUndoListener(new UndoPreparedListener() {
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

    private void awaitUndoPrepared() throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return undoPrepared;
            }
        });
    }
}
