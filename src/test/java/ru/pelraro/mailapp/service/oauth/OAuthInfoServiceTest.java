/*
 * Checks that the bound OAuth info service gives account data to a recognised calling app and
 * refuses others. setUp stores one account, creates the service and registers its binder so that
 * bindService on the application connects to it. It then makes later binder calls look as if they
 * came from a given uid, package and certificate. The first test gets its first result through
 * OAuthInfoServiceConnection, which needs the main looper idled, and then calls the stub interface
 * on the same binder directly. The second test swaps the caller identity before its calls.
 */
package ru.pelraro.mailapp.service.oauth;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OAuthInfoServiceTest {

    /**
     * Client id sent with every service call in both tests.
     */
    private static final String CLIENT_ID = ru.pelraro.auth.sdk.a.b().c().getClientId();

    private Application app;
    /**
     * Kept so tests can call the service through the stub without binding; it is the same object
     * that bindService hands to the connection.
     */
    private IBinder binder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        addAccount("anna@my.com", "Anna", "Ivanova");
        // One service instance is created and bound here; registering its binder on the next line
        // is what lets bindService reach it, since Robolectric starts no real service.
        binder = Robolectric.buildService(OAuthInfoService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OAuthInfoService.class), binder);
        // Done last in setUp so both tests start as this caller; the refusal test overrides it.
        callAs(10077, "com.partner.app", "5041525452");
    }

    /**
     * Stores the account twice: in the account store with its name parts as user data, and in
     * CommonDataManager. The name parts come back as "name" and "surname" from getAccounts.
     */
    private void addAccount(String login, String firstName, String lastName) {
        Bundle userData = new Bundle();
        userData.putString("account_key_first_name", firstName);
        userData.putString("account_key_last_name", lastName);
        Authenticator.getAccountDataStore(app).addAccountExplicitly(new Account(login, "com.my.mail"), "secret", userData);
        CommonDataManager.from(app).setAccount(new MailboxProfile(login, "secret"));
    }

    /** The next binder calls come from an installed app with this uid, package and signing certificate. */
    private void callAs(int uid, String packageName, String certificateHex) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(certificateHex)};
        // Installing the package lets the service look up its signature, and mapping the uid to
        // the package name lets it find that package from the calling uid. setCallingUid makes the
        // next binder calls report that uid.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setNameForUid(uid, packageName);
        ShadowBinder.setCallingUid(uid);
    }

    @Test
    public void knownAppGetsAccountsAndAccountInfo() throws Exception {
        final List<Object> results = new ArrayList<>();
        app.bindService(new Intent(app, OAuthInfoService.class), new OAuthInfoServiceConnection(new ConnectionStrategy() {
            @Override
            public void onResult(ServiceConnection connection, OperationStatus status, Object data) {
                // Unbinds as soon as the result arrives; results then hold the status at index 0
                // and the data at index 1.
                app.unbindService(connection);
                results.add(status);
                results.add(data);
            }
        }), Context.BIND_AUTO_CREATE);
        // Binding and the callback run on the main looper, so without idling it results would
        // still be empty here.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(OperationStatus.RESULT_OK, results.get(0));
        // With a single account the display name is its login.
        assertEquals("anna@my.com", ((OAuthInfo) results.get(1)).getDisplayName());

        // Added after the first query, so getAccounts below sees two accounts, in the order they
        // were added.
        addAccount("boris@my.com", "Boris", "Petrov");
        IOAuthInfoService service = IOAuthInfoService.OAuthInfoServiceStub.asInterface(binder);
        Bundle accounts = service.getAccounts(CLIENT_ID);
        assertEquals(OperationStatus.RESULT_OK.getCode(), accounts.getInt("RESPONSE_CODE"));
        ArrayList<String> list = accounts.getStringArrayList("ACCOUNT_LIST");
        assertEquals(2, list.size());
        JSONObject anna = new JSONObject(list.get(0));
        assertEquals("anna@my.com", anna.getString("email"));
        assertEquals("Anna", anna.getString("name"));
        assertEquals("Ivanova", anna.getString("surname"));
        // The avatar URL carries the login URL-encoded, with @ written as %40.
        assertTrue(anna.getString("avatar_url").contains("email=anna%40my.com"));
        assertEquals("boris@my.com", new JSONObject(list.get(1)).getString("email"));
        // the configuration shows no user info while there are several accounts
        assertEquals(OperationStatus.NO_ACCOUNTS.getCode(), service.getOAuthInfo(CLIENT_ID).getResultCode());
    }

    @Test
    public void unknownCertificateOrPackageIsRefused() throws Exception {
        IOAuthInfoService service = IOAuthInfoService.OAuthInfoServiceStub.asInterface(binder);
        // A package with a certificate the service does not accept: both entry points answer
        // ACCESS_DENIED.
        callAs(10078, "com.other.app", "0badc0de");
        assertEquals(OperationStatus.ACCESS_DENIED.getCode(), service.getAccounts(CLIENT_ID).getInt("RESPONSE_CODE"));
        assertEquals(OperationStatus.ACCESS_DENIED.getCode(), service.getOAuthInfo(CLIENT_ID).getResultCode());

        // Only the uid changes; no package name is mapped to it in this test, so the caller cannot
        // be resolved and the call is still refused.
        ShadowBinder.setCallingUid(10079);
        assertEquals(OperationStatus.ACCESS_DENIED.getCode(), service.getAccounts(CLIENT_ID).getInt("RESPONSE_CODE"));
    }
}
