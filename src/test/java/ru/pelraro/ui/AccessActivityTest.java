/*
 * A single test on an AccessActivity subclass whose refreshFolder submits a RefreshFolderEvent.
 * The test registers a callback as denied for the inbox, then refreshes that inbox. It waits until
 * the callback has been called twice, expects "denied" before "accessed", and expects the one
 * server message to be stored locally.
 */
package ru.pelraro.ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.event.RefreshFolderEvent;

import static org.junit.Assert.assertEquals;

/**
 * A screen's folder refresh (RefreshFolderEvent through its MailFolderHost) against the stub mail server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessActivityTest {

    private StubMailbox mailbox;

    @Before
    public void setUp() throws Exception {
        mailbox = new StubMailbox(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void refreshedFolderIsLoadedAndRefusedWorkRunsAgain() throws Exception {
        // Puts one message into folder 0 on the stub server; the local count below must reach 1.
        mailbox.account.addMessage(0, null, "bob@example.org", "Hello", "text");
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // Records each callback call in order. onCancelled returns true, but this test never
        // expects it to be called.
        AccessCallBack waiting = new AccessCallBack() {
            @Override
            public void onAccessed() {
                calls.add("accessed");
            }

            @Override
            public void onAccessDenied() {
                calls.add("denied");
            }

            @Override
            public boolean onCancelled() {
                calls.add("cancelled");
                return true;
            }
        };
        // Id 0 and the stub login name the same folder the message was added to.
        MailBoxFolder inbox = new MailBoxFolder();
        inbox.setId(0L);
        inbox.setAccountName(StubMailbox.LOGIN);
        // Registers the callback before the refresh; the expected order shows "denied" comes
        // first, and the same callback later gets "accessed".
        activity.onFolderAccessDenied(waiting, inbox);

        activity.refreshFolder(inbox);
        StubMailbox.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly two calls, so a third call arriving later would not fail this
                // test.
                return calls.size() == 2;
            }
        });
        assertEquals("[denied, accessed]", calls.toString());
        // Counts every row in the local message table, which held none before the refresh.
        assertEquals(1, MailContentProvider.getDao(RuntimeEnvironment.getApplication(), MailMessage.class).countOf());
    }

    /**
     * Gives refreshFolder a body that submits a RefreshFolderEvent owned by this screen's event
     * owner, which is the path the test exercises.
     */
    public static class FolderActivity extends AccessActivity {
        @Override
        public void refreshFolder(MailBoxFolder folder) {
            submitEvent(new RefreshFolderEvent(getEventOwner(), folder));
        }
    }
}
