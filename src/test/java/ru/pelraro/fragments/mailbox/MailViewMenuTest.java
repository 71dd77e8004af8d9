/*
 * Drives the reader's menu actions on one read mail in folder 0 and checks their effects on both
 * sides. message fields are the stub server's copy and mailbox.stored is the local database row.
 * setUp sets the undo delay to zero, opens the reader and waits for the message content, so every
 * test acts on a loaded mail. Delete and spam are called through the fragment's
 * onOptionsItemSelected. The toggles are called by clicking their views. Reply and forward go
 * through the real toolbar menu, and each resulting intent is then used to build WriteActivity.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.StubMailbox;
import ru.pelraro.ui.ReadRegularActivity;
import ru.pelraro.ui.writemail.WriteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message screen's menu: delete moves the shown mail to the trash at once, closes the reader with the undo id
 * for the list, and reaches the server after the undo delay (spam likewise, through its own dialog); the flag and
 * read toggles change the mail here and on the server; reply and forward in the menu open the write screen on the mail.
 */
@RunWith(RobolectricTestRunner.class)
public class MailViewMenuTest {

    private Context context;
    private StubMailbox mailbox;
    private MailStore.Message message;
    private ReadRegularActivity activity;
    private MailViewFragment fragment;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(context);
        // With a zero undo delay, delete and spam moves reach the server without waiting out an
        // undo window.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("prefs_key_undo_delay", 0L).commit();
        message = mailbox.account.addMessage(0, null, "bob@example.org", "Lunch", "See you");
        message.body = "<p>See you at noon</p>";
        // The mail starts read, so clicking the read toggle must turn it unread on both sides.
        message.unread = false;
        mailbox.loadFolder(0);
        activity = mailbox.openReader(message);
        fragment = activity.getCurrentMailViewFragment();
        // Every test depends on this wait: menu actions act on a loaded message.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.getMessageContent() != null;
            }
        });
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void deleteMovesMailToTrashAndClosesReader() throws Exception {
        // A RoboMenuItem passed to onOptionsItemSelected calls the fragment's handler directly,
        // without the toolbar.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_mailview_action_delete));
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // 500002 is the folder id delete moves mails to. message.folder is checked on the
                // server side and stored(...) on the local side.
                return activity.isFinishing() && message.folder == 500002L;
            }
        });
        assertEquals(500002L, mailbox.stored(message).getFolderId());
        Intent result = shadowOf(activity).getResultIntent();
        // The result intent carries extra_undo, which the list screen uses to offer undo.
        assertTrue(result.hasExtra("extra_undo"));
    }

    @Test
    public void spamMovesMailToSpamAndClosesReader() throws Exception {
        // Folder 950 must exist on the server for spam to move the mail into it.
        mailbox.account.addFolder(950, "Spam");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_mailview_action_spam));
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return activity.isFinishing() && message.folder == 950L;
            }
        });
        assertEquals(950L, mailbox.stored(message).getFolderId());
    }

    @Test
    public void readAndFlagTogglesReachTheDatabaseAndTheServer() throws Exception {
        View screen = fragment.getView();
        // Both copies must change: the server's flagged field and the local row's isFlagged.
        screen.findViewById(R.id.mailbox_mailmessage_content_flagged).performClick();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return message.flagged && mailbox.stored(message).isFlagged();
            }
        });
        screen.findViewById(R.id.mailbox_mailmessage_content_readed).performClick();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return message.unread && mailbox.stored(message).isUnread();
            }
        });
    }

    @Test
    public void replyAndForwardFromTheMenuOpenTheWriteScreenOnTheMail() {
        // The menu is taken from the toolbar in the window's views, so the same items a user taps
        // are the ones exercised.
        Menu menu = StubMailbox.toolbarMenu(activity.getWindow().getDecorView());
        assertTrue(menu.performIdentifierAction(R.id.toolbar_mailview_action_reply, 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.action_reply), intent.getAction());
        // The default is true, so this assertion passes only if the intent sets reply_all to false
        // explicitly.
        assertFalse(intent.getBooleanExtra("reply_all", true));
        // Resolving the intent through the package manager shows that the manifest sends this
        // action to WriteActivity. The activity is then built with the class set explicitly.
        ResolveInfo writer = activity.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WriteActivity.class.getName(), writer.activityInfo.name);
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, intent.setClass(context, WriteActivity.class))
                .setup().get();
        // The write screen's title must be the mail's subject, "Lunch", for reply and for forward
        // alike.
        assertEquals("Lunch", write.getTitle().toString());

        assertTrue(menu.performIdentifierAction(R.id.toolbar_mailview_action_forward, 0));
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.action_forward), forward.getAction());
        write = Robolectric.buildActivity(WriteActivity.class, forward.setClass(context, WriteActivity.class)).setup().get();
        assertEquals("Lunch", write.getTitle().toString());
    }
}
