package ru.pelraro;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.concurrent.Callable;

import mailserver.MailStore;
import mailserver.StubMailServer;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.cmd.server.DefaultHostProvider;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture: the stub mail server on loopback, the app pointed at it, and one signed-in account known to
 * both (inbox and trash on the server).
 */
public class StubMailbox {

    public static final String LOGIN = "user@example.org";

    public final StubMailServer server;
    public final MailStore.Account account;

    public StubMailbox(Context context) throws Exception {
        server = new StubMailServer().start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(DefaultHostProvider.PREF_SERVER_URL, server.getUrl()).commit();
        account = server.getStore().addAccount(LOGIN);
        account.addFolder(0, "Inbox");
        account.addFolder(500002, "Trash");
        Authenticator.getAccountDataStore(context).addAccountExplicitly(new Account(LOGIN, "com.my.mail"), "secret", null);
        CommonDataManager.from(context).setAccount(new MailboxProfile(LOGIN, "secret"));
    }

    /**
     * Runs the main looper until the condition holds (fails after 30 seconds, for a loaded machine).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("condition not met");
    }
}
