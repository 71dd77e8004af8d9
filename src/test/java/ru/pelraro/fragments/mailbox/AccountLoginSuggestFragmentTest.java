package ru.pelraro.fragments.mailbox;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.InstallConfiguration;
import ru.pelraro.MailApplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginSuggestFragmentTest {

    private MailApplication app;

    @Before
    public void setUp() {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        InstallConfiguration.settleStart(app);
        for (String name : new String[]{"ann@gmail.com", "bob@example.org", "cid@gmail.com"}) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
        }
    }

    private Intent pick(int position) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountLoginSuggestFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void suggestsTheDeviceAccountsOnTheConfiguredDomainsWithTheirWayToSignIn() throws Exception {
        InstallConfiguration.install(app, "{\"accountManagerEnabled\": true, \"accountManagerTypesForSignInSuggests\": [\"com.google\"],"
                + " \"domainsForSignInSuggests\": [\"gmail.com\"], \"newLoginSuppressedOauth\": \"^cid@.*$\"}");
        Intent ann = pick(0);
        assertEquals("ann@gmail.com OAUTH", ann.getStringExtra("login") + " " + ann.getStringExtra("authenticator_type"));
        Intent cid = pick(1);
        assertEquals("cid@gmail.com PASSWORD", cid.getStringExtra("login") + " " + cid.getStringExtra("authenticator_type"));
    }
}
