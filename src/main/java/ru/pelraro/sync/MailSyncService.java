package ru.pelraro.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands Android the account's sync adapter (res/xml/sync_adapter.xml names its account type and authority).
 */
public class MailSyncService extends Service {

    private MailSyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // One adapter per service instance; every bind returns its binder, so all binds share it.
        mSyncAdapter = new MailSyncAdapter(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
