/*
 * Reports the "sync" signal as "true" while any account sync is running and "false" otherwise,
 * checked again on each active-sync status change while started.
 */
package ru.pelraro;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;

/**
 * Reports whether an account sync is running.
 */
class SyncNotifier extends SignalNotifier {
    private Object handle;

    SyncNotifier(Context context, SignalDataSource dataSource) {
        super(context, dataSource, "sync");
    }

    @Override
    void start() {
        handle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, new SyncStatusObserver() {
            @Override
            public void onStatusChanged(int which) {
                report(String.valueOf(!ContentResolver.getCurrentSyncs().isEmpty()));
            }
        });
    }

    @Override
    void stop() {
        // Uses the handle that start saved, so this removes the same listener that start added.
        ContentResolver.removeStatusChangeListener(handle);
    }
}
