/*
 * Drives the provider-selection command with a hand-made resolver and checks both outcomes: the
 * resolver's provider comes back as the status data, and an unknown login yields the not-found
 * status.
 */
package ru.pelraro.mailbox.content;

import android.accounts.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.imap.ImapProvider;
import ru.pelraro.mailbox.cmd.imap.ImapProviderResolver;
import ru.pelraro.mailbox.cmd.server.CommandStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * An IMAP account's provider is found for the app's account of that login, or reported missing.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectImapProviderCmdTest {

    @Test
    public void providerIsFoundOrReportedMissing() throws Exception {
        final ImapProvider provider = new ImapProvider();
        ImapProviderResolver resolver = new ImapProviderResolver() {
            @Override
            public ImapProvider resolve(Account account) {
                // The resolver answers only for this login with the app's account type and returns
                // null for every other account, which produces the not-found case.
                return "user@imap.example.org".equals(account.name) && "com.my.mail".equals(account.type) ? provider : null;
            }
        };
        ArbiterFactory arbiter = ArbiterFactory.getInstance(RuntimeEnvironment.getApplication());
        CommandStatus<ImapProvider> found = new SelectImapProviderCmd(resolver, "user@imap.example.org").execute(arbiter).get(10, TimeUnit.SECONDS);
        assertSame(provider, found.getData());
        // The exact class is compared, so a status of any other kind, even a subclass of the
        // not-found one, fails.
        assertEquals(SelectImapProviderCmd.IMAP_NOT_FOUND.class,
                new SelectImapProviderCmd(resolver, "other@example.org").execute(arbiter).get(10, TimeUnit.SECONDS).getClass());
    }
}
