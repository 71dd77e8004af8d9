/*
 * Reports a "connection" signal: start registers a receiver for connectivity broadcasts and
 * reports at once, every broadcast reports again, and stop unregisters the receiver.
 */
package ru.pelraro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports the active network (or "none") whenever connectivity changes.
 */
class ConnectionNotifier extends SignalNotifier {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reportActiveNetwork();
        }
    };

    ConnectionNotifier(Context context, SignalDataSource dataSource) {
        super(context, dataSource, "connection");
    }

    private void reportActiveNetwork() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Reports the network type name only when connected; no active network, or one still
        // connecting, reports "none".
        report(info != null && info.isConnected() ? info.getTypeName() : "none");
    }

    @Override
    void start() {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reporting right after registering gives a value before any broadcast arrives.
        reportActiveNetwork();
    }

    @Override
    void stop() {
        context.unregisterReceiver(receiver);
    }
}
