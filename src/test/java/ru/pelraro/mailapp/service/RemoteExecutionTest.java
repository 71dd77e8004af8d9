package ru.pelraro.mailapp.service;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteExecutionTest {

    @Test
    public void setTransportActionSwitchesAccountToImap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommonDataManager dataManager = CommonDataManager.from(app);
        dataManager.setAccount(new MailboxProfile("user@my.com", "pass"));
        assertEquals(MailboxProfile.TransportType.HTTP, dataManager.getAccountFromDB("user@my.com").getTransportType());

        app.sendBroadcast(new Intent("ru.pelraro.mailapp.ACTION_SET_TRANSPORT")
                .putExtra("account", "user@my.com").putExtra("transport", "IMAP"));

        MailboxProfile.TransportType transport = null;
        for (int i = 0; i < 100 && transport != MailboxProfile.TransportType.IMAP; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            transport = dataManager.getAccountFromDB("user@my.com").getTransportType();
        }
        assertEquals(MailboxProfile.TransportType.IMAP, transport);
    }

    @Test
    public void setTransportOfAnotherAccountKeepsTheActiveAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommonDataManager dataManager = CommonDataManager.from(app);
        dataManager.setAccount(new MailboxProfile("other@my.com", "pass"));
        dataManager.setAccount(new MailboxProfile("user@my.com", "pass"));

        app.sendBroadcast(new Intent("ru.pelraro.mailapp.ACTION_SET_TRANSPORT")
                .putExtra("account", "other@my.com").putExtra("transport", "IMAP"));

        for (int i = 0; i < 100 && dataManager.getAccountFromDB("other@my.com").getTransportType() != MailboxProfile.TransportType.IMAP; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(MailboxProfile.TransportType.IMAP, dataManager.getAccountFromDB("other@my.com").getTransportType());
        assertEquals("user@my.com", dataManager.getActiveLogin());
    }
}
