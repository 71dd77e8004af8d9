/*
 * Checks that an account refresh merges two stores. An account found only in the Android account
 * manager is written to the app's database. An account found only in the database is added to the
 * account manager with its password and transport setting. The refresh runs through the arbiter
 * and is awaited with a ten-second limit, and then both stores are read back.
 */
package ru.pelraro.mailbox.content;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RefreshAccountsTest {

    @Test
    public void addsEachAccountWhereItIsMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accountManager = AccountManager.get(app);
        Account onlyInManager = new Account("am@my.com", "com.my.mail");
        // This account is registered only in the account manager, with no user data, so the
        // refresh has to fill in its type.
        accountManager.addAccountExplicitly(onlyInManager, "secret", null);
        CommonDataManager dataManager = CommonDataManager.from(app);
        // This account is stored only in the database, so the refresh must create its
        // account-manager entry.
        dataManager.setAccount(new MailboxProfile("db@my.com", "pass"));

        RefreshAccounts refresh = new RefreshAccounts(app,
                Collections.singletonList(new MailboxProfile(onlyInManager.name, "secret")));
        // Blocking on the returned future means every assertion below sees the finished merge. A
        // run longer than ten seconds fails with a timeout.
        refresh.execute(ArbiterFactory.getInstance(app)).get(10, TimeUnit.SECONDS);

        List<String> stored = new ArrayList<>();
        for (MailboxProfile profile : dataManager.getAccountsFromDB()) {
            stored.add(profile.getLogin());
        }
        // Two logins and no duplicate: the manager-only account was stored once, beside the
        // database one.
        assertEquals(2, stored.size());
        assertTrue(stored.contains("am@my.com") && stored.contains("db@my.com"));
        assertEquals(2, accountManager.getAccountsByType("com.my.mail").length);
        Account added = new Account("db@my.com", "com.my.mail");
        assertEquals("pass", accountManager.getPassword(added));
        assertEquals("HTTP", accountManager.getUserData(added, "transport_type"));
        assertTrue(refresh.getAllAccountsInAccountManager());
        // the account that had no type is given the default one and must sign in again
        assertEquals("PASSWORD", accountManager.getUserData(onlyInManager, "type"));
        assertEquals("value_unauthorized", accountManager.getUserData(onlyInManager, "key_unauthorized"));
    }
}
