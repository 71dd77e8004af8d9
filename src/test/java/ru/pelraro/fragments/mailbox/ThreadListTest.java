/*
 * Robolectric tests for an account whose server lists threads. setUp puts three mails of thread
 * "trip" and one read, flagged single mail into the inbox, and one mail into a "Social" folder
 * (500011). The tests check the inbox rows and their styles, the path from a thread row to its
 * thread list and on to the thread reader, and the meta-thread folder's mass operations toolbar.
 * openSocialFolder installs a configuration that makes 500011 a meta-thread folder with that
 * toolbar, adds a second mail there and opens the folder from the inbox. It stores that inbox
 * activity in the field pullDownTheInbox uses, so it must run before pullDownTheInbox.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.InstallConfiguration;
import ru.pelraro.MailApplication;
import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.adapter.EndlessAdapter;
import ru.pelraro.ui.MailListActivity;
import ru.pelraro.ui.MailboxActivity;
import ru.pelraro.ui.ReadThreadMailsActivity;

import static ru.pelraro.StubMailbox.rowOf;
import static ru.pelraro.StubMailbox.click;
import static ru.pelraro.StubMailbox.hasText;
import static ru.pelraro.StubMailbox.tapInOverflow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's list of an account whose server lists threads: thread rows with their counts and the inbox's
 * meta-thread rows, unread and flagged state; a thread's list and its reader; a meta thread's folder and its mass operations
 * toolbar, whose edits an inbox pull-down then shows in the meta-thread row.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadListTest {

    private StubMailbox mailbox;
    /**
     * Set only by openSocialFolder and read by pullDownTheInbox.
     */
    private MailboxActivity inbox;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
        // Turned on before any activity is built, so every list in these tests is loaded from the
        // thread listing.
        mailbox.account.threads = true;
        mailbox.account.addFolder(500011, "Social");
        // Three mails sharing the thread key "trip" make one thread row whose counter reads "3".
        for (int i = 0; i < 3; i++) {
            mailbox.account.addMessage(0, "trip", "Anna <anna@example.org>", "Trip", "Day " + i);
        }
        MailStore.Message alone = mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "Alone", "Just one");
        // Read and flagged, so its sender shows in normal style and its subject carries a drawable
        // at index 2, the right side.
        alone.unread = false;
        alone.flagged = true;
        mailbox.account.addMessage(500011, null, "net@example.org", "Friend request", "Add me");
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void inboxShowsThreadsWithTheirCountsAndMetaThreadsAndNoLoadingFooter() throws Exception {
        final Activity activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View trip = rowOf(list, "Trip");
                // The wait ends only when the Trip row shows counter 3 and the Alone row and the
                // Social meta-thread row are both present.
                return trip != null && "3".equals(((TextView) trip.findViewById(R.id.counter)).getText().toString())
                        && rowOf(list, "Alone") != null && rowOf(list, "Social") != null;
            }
        });
        // unread and flagged state
        assertEquals(Typeface.BOLD, ((TextView) rowOf(list, "Trip").findViewById(R.id.sender)).getTypeface().getStyle());
        TextView alone = (TextView) rowOf(list, "Alone").findViewById(R.id.subject);
        Typeface aloneSender = ((TextView) rowOf(list, "Alone").findViewById(R.id.sender)).getTypeface();
        // A null typeface counts as normal, the default style.
        assertEquals(Typeface.NORMAL, aloneSender == null ? Typeface.NORMAL : aloneSender.getStyle());
        assertNotNull(alone.getCompoundDrawables()[2]);
        // the three rows hold the inbox's four mails: no footer row asks for more
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Equal counts mean the endless adapter adds no loading row beyond its inner
                // adapter's items.
                return list.getAdapter().getItemCount() == ((EndlessAdapter<?>) list.getAdapter()).getInnerAdapter().getItemCount();
            }
        });
    }

    @Test
    public void tappedThreadListsItsMailsAndATappedMailOpensInTheThreadReader() throws Exception {
        MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
        click(awaitRow((RecyclerView) activity.findViewById(R.id.recycler_view), "Trip"));
        // The tap starts an activity for result, and resolving its intent shows that it targets
        // MailListActivity.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MailListActivity.class.getName(), activity.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        MailListActivity thread = Robolectric.buildActivity(MailListActivity.class, open).setup().get();
        final RecyclerView list = (RecyclerView) thread.findViewById(R.id.recycler_view);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View header = rowOf(list, "Trip");
                // The thread list waits for four items for the thread's three mails, and the row
                // found by the "Trip" text must carry the counter 3.
                return list.getAdapter().getItemCount() == 4
                        && "3".equals(((TextView) header.findViewById(R.id.counter)).getText().toString());
            }
        });
        click(list.getChildAt(1));
        Intent read = shadowOf(thread).getNextStartedActivityForResult().intent;
        assertEquals(ReadThreadMailsActivity.class.getName(), thread.getPackageManager().resolveActivity(read, 0).activityInfo.name);
    }

    @Test
    public void metaThreadFolderToolbarMarksAllItsMailsReadOnTheServerAndThenOffersItNoMore() throws Exception {
        MailListActivity folder = openSocialFolder();
        final View markAllRead = folder.findViewById(R.id.main_button);
        // The test expects this button to run the primary toolbar's main operation, mark_all_read,
        // from the installed configuration.
        click(markAllRead);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done only when the server counts no unread mails in 500011 and the button has
                // been hidden.
                return mailbox.account.unreadIn(500011) == 0 && markAllRead.getVisibility() == View.GONE;
            }
        });
        // back in the inbox, a pull-down shows the server's count of the meta thread
        final RecyclerView list = pullDownTheInbox();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The inbox row for the meta thread only reads "0 new mails" once the pull-down
                // has fetched the server's count.
                return hasText(rowOf(list, "Social"), "0 new mails");
            }
        });
    }

    @Test
    public void metaThreadFolderToolbarDeletesAllItsMailsWithUndoAndTheyStayOutOfTheList() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("prefs_key_undo_delay", 0L).commit();
        final MailListActivity folder = openSocialFolder();
        final RecyclerView list = (RecyclerView) folder.findViewById(R.id.recycler_view);
        // "Delete all" is reached through the toolbar's overflow menu, as the configured extra
        // operation.
        tapInOverflow((Toolbar) folder.findViewById(R.id.meta_thread_toolbar), "Delete all");
        // nor is a row left loading more: it would list them again while the server keeps them, until it moves them
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(list, "Birthday") == null && list.getAdapter().getItemCount() == 0
                        && hasText(folder.getWindow().getDecorView(), "Undo");
            }
        });
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The assertions inside the poll fail the test at once if the rows come back on
                // any poll while the server still holds the mails; the wait ends when 500011 is
                // empty and folder 500002 holds both mails.
                assertNull(rowOf(list, "Birthday"));
                assertEquals(0, list.getAdapter().getItemCount());
                return mailbox.account.messagesIn(500011).isEmpty() && mailbox.account.messagesIn(500002).size() == 2;
            }
        });
        // back in the inbox, a pull-down drops the meta thread that the server no longer lists
        final RecyclerView inboxList = pullDownTheInbox();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Trip still being present shows the inbox list was reloaded rather than emptied.
                return rowOf(inboxList, "Social") == null && rowOf(inboxList, "Trip") != null;
            }
        });
    }

    private RecyclerView pullDownTheInbox() throws Exception {
        // Drives the swipe refresh of the inbox stored by openSocialFolder, so it fails if that
        // method has not run.
        StubMailbox.pullDown((SwipeRefreshLayout) inbox.findViewById(R.id.swipe_refresh));
        return (RecyclerView) inbox.findViewById(R.id.recycler_view);
    }

    /**
     * The category folder opened from its meta-thread row in the launcher's inbox, with a configuration that gives
     * it the mass operations toolbar.
     */
    private MailListActivity openSocialFolder() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        // The application start is settled and the configuration installed before any activity is
        // built, so the inbox is built under this configuration.
        InstallConfiguration.settleStart(app);
        InstallConfiguration.install(app, "{\"metaThreadsFolderIds\": [500011], \"massOperationsEnabled\": true,"
                + " \"massOpFolders\": [500011], \"toolbar\": {\"massOperations\": {"
                + " \"primaryToolbar\": {\"mainOperation\": \"mark_all_read\", \"operations\": [\"delete_all\"]},"
                + " \"secondaryToolbar\": {\"mainOperation\": \"just_text\", \"operations\": [\"delete_all\"]}}}}");
        // Added to setUp's one mail in 500011, giving the folder the two mails awaited below.
        mailbox.account.addMessage(500011, null, "net@example.org", "Birthday", "Today");
        inbox = Robolectric.buildActivity(MailboxActivity.class).setup().get();
        click(awaitRow((RecyclerView) inbox.findViewById(R.id.recycler_view), "Social"));
        // The meta-thread row starts its activity through the application, unlike the thread row,
        // which starts for result from the activity.
        Intent open = shadowOf(app).getNextStartedActivity();

        MailListActivity folder = Robolectric.buildActivity(MailListActivity.class, open).setup().get();
        // its two mails, the list undrawn: drawn empty, it would load the folder once more, and an answer the server
        // gave before an edit but that is stored after it would list the mails as they were (a race of its own)
        final EndlessAdapter<?> list = (EndlessAdapter<?>) ((RecyclerView) folder.findViewById(R.id.recycler_view)).getAdapter();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Counts the inner adapter, so a loading row of the endless adapter is not
                // counted.
                return list.getInnerAdapter().getItemCount() == 2;
            }
        });
        return folder;
    }

    /**
     * Waits until a row with the text appears, then looks it up again and returns the view present
     * after the wait.
     */
    private static View awaitRow(final RecyclerView list, final String text) throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(list, text) != null;
            }
        });
        return rowOf(list, text);
    }
}
