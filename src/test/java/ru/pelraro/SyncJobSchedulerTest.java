package ru.pelraro;

import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mailserver.StubMailServer;
import ru.pelraro.mailbox.cmd.server.DefaultHostProvider;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SyncJobSchedulerTest {

    private StubMailServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scheduledSyncCancelsOnTheServerTheTransfersCancelledInTheApp() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        server = new StubMailServer().start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DefaultHostProvider.PREF_SERVER_URL, server.getUrl()).commit();
        server.getStore().addAccount("user@example.org").addFolder(0, "Inbox");
        CommonDataManager.from(app).setAccount(new MailboxProfile("user@example.org", "secret"));
        server.getServices().transactions.put("t1", "active");
        Dao<AttachMoney, Integer> money = MailContentProvider.getDao(app, AttachMoney.class);
        money.executeRaw("INSERT INTO attach_money (account, transaction_id, state) VALUES (?, ?, 'TO_CANCEL')",
                "user@example.org", "t1");

        new SyncJobScheduler().init(app);

        String state = null;
        for (int i = 0; i < 100 && !"CANCELED".equals(state); i++) {
            Thread.sleep(50);
            state = money.queryRaw("SELECT state FROM attach_money WHERE transaction_id = ?", "t1").getFirstResult()[0];
        }
        assertEquals("CANCELED", state);
        assertEquals("cancelled", server.getServices().transactions.get("t1"));
    }
}
