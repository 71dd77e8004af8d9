/*
 * Sends the ACTION_SET_TRANSPORT broadcast and checks what it changes. The first test opens the
 * launcher on the stub mailbox and moves to folder 7. It adds a server mail there, switches the
 * active account to IMAP and waits for the new mail to appear, which shows the open folder was
 * reloaded and kept. The second test stores two accounts through CommonDataManager and switches
 * the one the broadcast names, then checks that the active login stays the first one.
 */
package ru.pelraro.mailapp.service;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.my.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ru.pelraro.StubMailbox;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.MailboxActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RemoteExecutionTest {

    @Test
    public void setTransportOfTheActiveAccountSwitchesItToImapAndShowsTheOpenFolderAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubMailbox mailbox = new StubMailbox(app);
        mailbox.account.addMessage(0, null, "Boris <boris@example.org>", "First", "Hello");
        mailbox.account.addFolder(7, "Diary");
        mailbox.account.addMessage(7, null, "Boris <boris@example.org>", "Note", "Dear diary");
        // The finally block stops the stub mailbox even when a wait or an assertion fails.
        try {
            MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
            StubMailbox.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return StubMailbox.rowOf(list, "First") != null;
                }
            });
            // Matches the drawer row's text exactly, including the two spaces.
            StubMailbox.chooseInTheDrawer(activity, "Diary  1");
            StubMailbox.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return StubMailbox.rowOf(list, "Note") != null;
                }
            });
            // This mail is added on the server only after the list shows folder 7, so its row can
            // appear only through a reload after the switch.
            mailbox.account.addMessage(7, null, "Boris <boris@example.org>", "Second", "Hello again");

            app.sendBroadcast(new Intent("ru.pelraro.mailapp.ACTION_SET_TRANSPORT")
                    .putExtra("account", StubMailbox.LOGIN).putExtra("transport", "IMAP"));

            StubMailbox.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return StubMailbox.rowOf(list, "Second") != null;
                }
            });
            assertEquals(MailboxProfile.TransportType.IMAP,
                    CommonDataManager.from(app).getAccountFromDB(StubMailbox.LOGIN).getTransportType());
            // The switch keeps folder 7 open instead of returning to folder 0.
            assertEquals(7, CommonDataManager.from(app).getCurrentFolderId());
        } finally {
            mailbox.stop();
        }
    }

    @Test
    public void setTransportOfAnotherAccountKeepsTheActiveAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final CommonDataManager dataManager = CommonDataManager.from(app);
        dataManager.setAccount(new MailboxProfile("user@my.com", "pass"));
        // Two accounts are stored. The broadcast below targets the second, and the test expects
        // the first to stay active.
        dataManager.setAccount(new MailboxProfile("other@my.com", "pass"));

        app.sendBroadcast(new Intent("ru.pelraro.mailapp.ACTION_SET_TRANSPORT")
                .putExtra("account", "other@my.com").putExtra("transport", "IMAP"));

        // The transport change lands after sendBroadcast returns, so the test polls the database
        // for it.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dataManager.getAccountFromDB("other@my.com").getTransportType() == MailboxProfile.TransportType.IMAP;
            }
        });
        assertEquals("user@my.com", dataManager.getActiveLogin());
    }
}
