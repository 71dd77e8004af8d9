/*
 * Runs the mail list events against a stub mail server inside a Robolectric activity and checks
 * what reaches the fragment's receiver. Each test seeds the server's account and posts an event
 * through the list fragment. It then polls the receiver until the expected number of subjects
 * arrives, which gives the background load and the main-thread delivery time to finish. The
 * receiver turns each delivered list into subject strings and records the keep-on-appending flag,
 * the refresh states, the last result and the failure count. A fresh stub mailbox is built for
 * each test and stopped after it.
 */
package ru.pelraro.mailbox.content.event;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mailserver.MailStore;
import ru.pelraro.StubMailbox;
import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.fragments.mailbox.MailItemsProvider;
import ru.pelraro.fragments.mailbox.Refreshable;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.RefreshResult;
import ru.pelraro.mailbox.content.impl.MailEntitiesManagerFactory;
import ru.pelraro.ui.BaseMailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list events of a mail list screen, against the stub mail server: each loads its list into the database and
 * delivers it to the screen's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class MailItemsEventTest {

    private StubMailbox mailbox;
    private ListFragment fragment;

    private ActivityController<HostActivity> activity;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
        // setup() takes the activity through creation, start and resume, so a fragment can be
        // added to it at once.
        activity = Robolectric.buildActivity(HostActivity.class).setup();
        fragment = new ListFragment();
        // commitNow attaches the fragment synchronously, so events can be posted to it as soon as
        // set-up returns.
        activity.get().getSupportFragmentManager().beginTransaction().add(fragment, "list").commitNow();
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void folderEventLoadsPagesIntoTheDatabaseAndRefreshes() throws Exception {
        // 65 messages means the first load stops at 60, and asking for more then finds only 5.
        for (int i = 0; i < 65; i++) {
            mailbox.account.addMessage(0, null, "bob@example.org", "Subject " + i, "text");
        }
        MessageListEvent event = new MessageListEvent(fragment, new MailItemsEvent.Params<>(0L, false));
        fragment.postEvent(event);
        waitForList(60);
        // The list is newest first, so the last message added, number 64, is at the top.
        assertEquals("Subject 64", fragment.receiver.subjects.get(0));
        // Mail remains on the server after the first 60, so appending stays on.
        assertTrue(fragment.receiver.keepOnAppending);
        // Only the loaded page has been written to the message table, not all 65.
        assertEquals(60, MailContentProvider.getDao(RuntimeEnvironment.getApplication(), MailMessage.class).countOf());

        // Asks for more after the 60 already shown. The five remaining messages bring the list to
        // 65, and with nothing left, appending turns off.
        event.loadMore(60);
        waitForList(65);
        assertFalse(fragment.receiver.keepOnAppending);

        mailbox.account.addMessage(0, null, "ann@example.org", "Fresh", "new");
        event.refresh();
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The last two refresh states must be updating then done, and the new mail must
                // raise the count from 65 to 66.
                return fragment.receiver.refreshStates.toString().endsWith("true, false]")
                        && fragment.receiver.subjects.size() == 66;
            }
        });
        // The fresh message is the newest, so it leads the list.
        assertEquals("Fresh", fragment.receiver.subjects.get(0));
        assertEquals(RefreshResult.SUCCESS, fragment.receiver.lastResult);
    }

    @Test
    public void unreachableServerEndsTheLoadInAFailedRefresh() throws Exception {
        // With the server stopped, the load cannot reach it. The test waits for the receiver's
        // failure count to rise and then expects a result that allows a retry.
        mailbox.server.stop();
        fragment.postEvent(new MessageListEvent(fragment, new MailItemsEvent.Params<>(0L, false)));
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.receiver.refreshFailures > 0;
            }
        });
        assertEquals(RefreshResult.ERROR_CAN_RETRY, fragment.receiver.lastResult);
    }

    @Test
    public void commonListEventDeliversTheFoldersList() throws Exception {
        mailbox.account.addMessage(0, null, "bob@example.org", "One", "text");
        mailbox.account.addMessage(0, null, "bob@example.org", "Two", "text");
        // Takes the same parameters as the folder event, plus a factory for the entity managers it
        // uses.
        fragment.postEvent(new CommonListEvent(fragment, new MailItemsEvent.Params<>(0L, false), new MailEntitiesManagerFactory()));
        waitForList(2);
        // Newest first: Two was added after One.
        assertEquals("[Two, One]", fragment.receiver.subjects.toString());
    }

    @Test
    public void threadEventDeliversTheThreadsMessages() throws Exception {
        MailStore.Message first = mailbox.account.addMessage(0, null, "bob@example.org", "Plans", "text");
        mailbox.account.addMessage(0, null, "bob@example.org", "Other", "text");
        // The reply is placed in a different folder but shares the first message's thread id. The
        // thread event must gather both messages and leave out Other.
        mailbox.account.addMessage(500002, first.threadId(), "ann@example.org", "Re: Plans", "ok");
        // Here the params carry the thread id instead of a folder id.
        fragment.postEvent(new MessageListInThreadEvent(fragment, new MailItemsEvent.Params<>(first.threadId(), false)));
        waitForList(2);
        assertEquals("[Re: Plans, Plans]", fragment.receiver.subjects.toString());
    }

    @Test
    public void recreatedScreenIsToldTheCachedList() throws Exception {
        mailbox.account.addMessage(0, null, "bob@example.org", "Kept", "text");
        fragment.postEvent(new MessageListEvent(fragment, new MailItemsEvent.Params<>(0L, false)));
        waitForList(1);
        // Recreating the activity destroys the fragment, so the new instance is looked up by its
        // tag. It must get the list again without a new event being posted.
        activity.recreate();
        fragment = (ListFragment) activity.get().getSupportFragmentManager().findFragmentByTag("list");
        // The new fragment's receiver starts empty, so reaching one subject proves the list was
        // delivered to it.
        waitForList(1);
        assertEquals("[Kept]", fragment.receiver.subjects.toString());
    }

    @Test
    public void releasedEventDeliversNothingMore() throws Exception {
        mailbox.account.addMessage(0, null, "bob@example.org", "First", "text");
        MessageListEvent event = new MessageListEvent(fragment, new MailItemsEvent.Params<>(0L, false));
        fragment.postEvent(event);
        waitForList(1);
        // After release, the event must not deliver the refreshed list, even though the server now
        // holds a second message.
        event.release();
        mailbox.account.addMessage(0, null, "bob@example.org", "Second", "text");
        event.refresh();
        // Idling, sleeping and idling again gives background work and any posted delivery time to
        // run. The list must still hold only First.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[First]", fragment.receiver.subjects.toString());
    }

    /**
     * Waits until the receiver holds exactly this many subjects, not merely at least that many.
     */
    private void waitForList(final int size) throws Exception {
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.receiver.subjects.size() == size;
            }
        });
    }

    public static class HostActivity extends BaseMailActivity {
    }

    /**
     * A bare list screen whose only working part is the receiver. The items provider returns null
     * and the edit-mode hooks do nothing.
     */
    public static class ListFragment extends MailItemsFragment<Receiver> {
        final Receiver receiver = new Receiver();

        @Override
        public Receiver getEventReceiver() {
            return receiver;
        }

        @Override
        public MailItemsProvider getItemsProvider() {
            return null;
        }

        @Override
        public void onEditModeStarted() {
        }

        @Override
        public void onEditModeFinished() {
        }

        @Override
        public void onSelectionChanged() {
        }
    }

    /**
     * Takes the lists of every event: a holder of one item type, or the mixed list of a folder.
     */
    static class Receiver implements MailItemsEventReceiver<Object>, Refreshable {
        /**
         * subjects holds the latest delivered list. refreshStates holds every updating flag in
         * order, so a full refresh appends true and then false.
         */
        final List<String> subjects = new ArrayList<>();
        final List<Boolean> refreshStates = new ArrayList<>();
        boolean keepOnAppending;
        RefreshResult lastResult;
        int refreshFailures;

        @Override
        public void onUpdateHeadersLoaded(Object items, int previousCount) {
            // Clearing first makes each delivery replace the list instead of adding to it, so the
            // sizes the tests poll for are those of the latest list.
            subjects.clear();
            // A holder's items are unwrapped and anything else is treated as a list. Every item is
            // cast to a mail message.
            for (Object item : items instanceof MailItemsHolder ? ((MailItemsHolder<?>) items).getItems() : (List<?>) items) {
                subjects.add(((MailMessage) item).getSubject());
            }
        }

        @Override
        public void onUpdateKeepOnAppending(boolean keepOnAppending) {
            this.keepOnAppending = keepOnAppending;
        }

        @Override
        public void onUpdateCounter(long counter) {
        }

        @Override
        public void onUpdateLastRefreshResult(RefreshResult refreshResult) {
            lastResult = refreshResult;
        }

        @Override
        public void onRefreshFailed() {
            refreshFailures++;
        }

        @Override
        public void onUpdateRefreshState(boolean updating) {
            refreshStates.add(updating);
        }

        @Override
        public void refresh() {
        }
    }
}
