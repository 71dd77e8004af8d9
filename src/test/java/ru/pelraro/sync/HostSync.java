package ru.pelraro.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.StubMailbox;

import static org.junit.Assert.assertEquals;

/**
 * Test fixture: Android's part in a sync, which Robolectric does not play. Once the app has asked for the sync of
 * an account and authority, it binds the service that the manifest declares as the sync adapter of that account
 * type and authority and starts the sync through its binder as the system does.
 */
public final class HostSync {

    private HostSync() {
    }

    /**
     * Waits until the app has asked for the sync, runs it and returns once it has finished.
     */
    public static void runRequested(Context context, final Account account, final String authority) throws Exception {
        // The status stays null until the app has asked for a sync of this account and authority,
        // so both checks are needed before counting requests.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
                return status != null && status.syncRequests > 0;
            }
        });
        // Takes the first service in this package that answers the sync adapter action. It throws
        // if the manifest declares none.
        ServiceInfo info = context.getPackageManager().queryIntentServices(
                new Intent("android.content.SyncAdapter").setPackage(context.getPackageName()), PackageManager.GET_META_DATA)
                .get(0).serviceInfo;
        XmlResourceParser xml = info.loadXmlMetaData(context.getPackageManager(), "android.content.SyncAdapter");
        // The parser starts before the document's first tag, so events are skipped until the
        // sync-adapter element is current.
        while (!"sync-adapter".equals(xml.getName())) {
            xml.next();
        }
        String ns = "http://schemas.android.com/apk/res/android";
        // A service declared for another account type or authority fails here instead of running
        // the wrong sync.
        assertEquals(account.type, xml.getAttributeValue(ns, "accountType"));
        assertEquals(authority, xml.getAttributeValue(ns, "contentAuthority"));

        Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        final AtomicBoolean finished = new AtomicBoolean();
        // The binder call is made with the system uid as its caller, as the system itself would
        // make it.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // Heartbeats are ignored and only the finish is recorded. The extras are the ones the app
        // sent with its request.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.set(true);
            }
        }, authority, account, ShadowContentResolver.getStatus(account, authority).syncExtras);
        // startSync may return before the sync has run, so the wait is on onFinished.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return finished.get();
            }
        });
    }
}
