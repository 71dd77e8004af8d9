/*
 * Covers the sign-in suggestions made from device accounts and the first-run flow that uses them.
 * setUp registers three device accounts of type com.google, and each test installs its own
 * configuration of suggested types and domains before anything reads it. pick hosts the suggestion
 * fragment alone and returns the result it sets. signIn follows the launcher into the add-account
 * chooser, taps a login there and returns the result to the launcher. The later tests go on into
 * the welcome screen and into the reader and edit mode for an account on the stub mail server.
 */
package ru.pelraro.fragments.mailbox;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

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
import ru.pelraro.ui.AddAccountActivity;
import ru.pelraro.ui.MailboxActivity;
import ru.pelraro.ui.ReadRegularActivity;
import ru.pelraro.ui.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginSuggestFragmentTest {

    /**
     * The application whose configuration and account manager every test and helper uses.
     */
    private MailApplication app;

    @Before
    public void setUp() {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        InstallConfiguration.settleStart(app);
        // Two of the logins are on gmail.com and one is on example.org, so a domain filter has
        // something to drop.
        for (String name : new String[]{"ann@gmail.com", "bob@example.org", "cid@gmail.com"}) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
        }
    }

    /**
     * Each call builds a new activity and fragment, so the test can pick several times; the count
     * of 2 assumes a configuration in which only the two gmail.com accounts qualify.
     */
    private Intent pick(int position) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountLoginSuggestFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(2, list.getAdapter().getCount());
        // A null view is passed because only the position and id are used; the pick must finish
        // the activity with RESULT_OK.
        list.performItemClick(null, position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void suggestsTheDeviceAccountsOnTheConfiguredDomainsWithTheirWayToSignIn() throws Exception {
        InstallConfiguration.install(app, "{\"accountManagerEnabled\": true, \"accountManagerTypesForSignInSuggests\": [\"com.google\"],"
                + " \"domainsForSignInSuggests\": [\"gmail.com\"], \"newLoginSuppressedOauth\": \"^cid@.*$\"}");
        // Position 0 is ann and position 1 is cid, so the list keeps the order in which the device
        // accounts were added.
        Intent ann = pick(0);
        assertEquals("ann@gmail.com OAUTH", ann.getStringExtra("login") + " " + ann.getStringExtra("authenticator_type"));
        Intent cid = pick(1);
        assertEquals("cid@gmail.com PASSWORD", cid.getStringExtra("login") + " " + cid.getStringExtra("authenticator_type"));
    }

    /**
     * Starts the launcher with no account and signs in with the login tapped in the add-account chooser it opens.
     */
    private MailboxActivity signIn(String login) {
        MailboxActivity mailbox = Robolectric.buildActivity(MailboxActivity.class).setup().get();
        // With no account signed in, the launcher's first started activity must be the add-account
        // chooser.
        Intent chooser = shadowOf(mailbox).getNextStartedActivity();
        assertEquals(AddAccountActivity.class.getName(), chooser.getComponent().getClassName());
        AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class, chooser).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView logins = (ListView) add.getSupportFragmentManager().getFragments().get(0).getView();
        // The row is found by login rather than by index, so it does not depend on how many
        // suggestions there are or in what order.
        int position = ((ArrayAdapter<String>) logins.getAdapter()).getPosition(login);
        logins.performItemClick(null, position, position);
        // Delivers the chooser's result to the launcher as if the started activity had finished.
        shadowOf(mailbox).receiveResult(chooser, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        return mailbox;
    }

    @Test
    public void launcherWithNoAccountAsksForOneAndWelcomesIt() throws Exception {
        InstallConfiguration.install(app, "{\"accountManagerEnabled\": true, \"accountManagerTypesForSignInSuggests\": [\"com.google\"],"
                + " \"domainsForSignInSuggests\": [\"gmail.com\"]}");
        // The drawer showing the login is polled, since the sign-in completes asynchronously.
        MailboxActivity mailbox = signIn("ann@gmail.com");
        final TextView drawerAccount = (TextView) mailbox.findViewById(R.id.drawer_account);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "ann@gmail.com".equals(drawerAccount.getText().toString());
            }
        });

        // After signing in, the launcher's next started activity is the welcome screen for that
        // login.
        Intent welcome = shadowOf(mailbox).getNextStartedActivity();
        WelcomeActivity greeting = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        assertEquals("ann@gmail.com", ((TextView) greeting.findViewById(R.id.welcome_account)).getText().toString());
        // Asking to add another account from the welcome screen must, once its result reaches the
        // launcher, open the add-account chooser again.
        greeting.findViewById(R.id.welcome_add_account).performClick();
        shadowOf(mailbox).receiveResult(welcome, shadowOf(greeting).getResultCode(), shadowOf(greeting).getResultIntent());
        assertEquals(AddAccountActivity.class.getName(), shadowOf(mailbox).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oauthLoginOffersArchiveInTheReaderAndArchivesFromEditModeIntoAllMail() throws Exception {
        // A separate stub mail server holding the mail to archive; it is stopped in the finally
        // block even when an assertion fails.
        StubMailbox server = new StubMailbox(app, false);
        // Folder 500009 is where the edit-mode archive is expected to move the mail on the server.
        server.account.addFolder(500009, "All mail");
        final MailStore.Message mail = server.account.addMessage(0, null, "Boris <boris@example.org>", "Receipt", "Paid");
        // Makes StubMailbox.LOGIN a device account of the suggested type, so signIn can find it in
        // the chooser.
        shadowOf(AccountManager.get(app)).addAccount(new Account(StubMailbox.LOGIN, "com.google"));
        // A zero undo delay, so the archive is not held back by an undo window.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("prefs_key_undo_delay", 0L).commit();
        InstallConfiguration.install(app, "{\"accountManagerEnabled\": true, \"accountManagerTypesForSignInSuggests\": [\"com.google\"],"
                + " \"domainsForSignInSuggests\": [\"example.org\"]}");
        try {
            MailboxActivity mailbox = signIn(StubMailbox.LOGIN);
            final RecyclerView list = (RecyclerView) mailbox.findViewById(R.id.recycler_view);
            StubMailbox.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return StubMailbox.rowOf(list, "Receipt") != null;
                }
            });
            StubMailbox.click(StubMailbox.rowOf(list, "Receipt"));
            final ReadRegularActivity reader = Robolectric.buildActivity(ReadRegularActivity.class,
                    shadowOf(mailbox).getNextStartedActivity()).setup().get();
            // Waiting for the reply action shows the reader's toolbar menu has been built before
            // the archive action is checked.
            StubMailbox.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    Menu menu = StubMailbox.toolbarMenu(reader.getWindow().getDecorView());
                    return menu != null && menu.findItem(R.id.toolbar_mailview_action_reply) != null;
                }
            });
            assertNotNull(StubMailbox.toolbarMenu(reader.getWindow().getDecorView()).findItem(R.id.toolbar_mailview_action_archive));
            // A tap on the row's avatar enters the list's edit mode with the mail selected, so the
            // edit-mode toolbar appears.
            StubMailbox.click(StubMailbox.rowOf(list, "Receipt").findViewById(R.id.avatar));
            Menu menu = ((Toolbar) list.getRootView().findViewById(R.id.edit_mode_toolbar)).getMenu();
            assertTrue(menu.findItem(R.id.toolbar_action_archive).isVisible());
            menu.performIdentifierAction(R.id.toolbar_action_archive, 0);
            // Passes once the server's message sits in the All mail folder.
            StubMailbox.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return mail.folder == 500009L;
                }
            });
        } finally {
            server.stop();
        }
    }
}
