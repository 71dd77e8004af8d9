/*
 * Checks the scheduler's start-up sync for transfers. The server side holds transaction "t1" as
 * "active" and the app's table holds it as TO_CANCEL. After init, the test waits until the app's
 * row reads CANCELED and then requires the server to report "cancelled".
 */
package ru.pelraro;

import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.MailContentProvider;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SyncJobSchedulerTest {

    private StubMailbox mailbox;

    @After
    public void tearDown() {
        // Stops the mailbox this test created, so commands the app still has running end before
        // the next test's server starts.
        mailbox.stop();
    }

    @Test
    public void scheduledSyncCancelsOnTheServerTheTransfersCancelledInTheApp() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        mailbox = new StubMailbox(app);
        mailbox.server.getServices().transactions.put("t1", "active");
        final Dao<AttachMoney, Integer> money = MailContentProvider.getDao(app, AttachMoney.class);
        // The row carries the signed-in login, so it belongs to the account the scheduler syncs.
        money.executeRaw("INSERT INTO attach_money (account, transaction_id, state) VALUES (?, ?, 'TO_CANCEL')",
                StubMailbox.LOGIN, "t1");

        new SyncJobScheduler().init(app);

        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Reads the first column of the first row the query returns.
                return "CANCELED".equals(money.queryRaw("SELECT state FROM attach_money WHERE transaction_id = ?", "t1").getFirstResult()[0]);
            }
        });
        assertEquals("cancelled", mailbox.server.getServices().transactions.get("t1"));
    }
}
