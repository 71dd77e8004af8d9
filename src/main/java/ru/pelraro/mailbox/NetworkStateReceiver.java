/*
 * Turns each connectivity broadcast into a network state for the subclass: onReceive reads the
 * active network from the ConnectivityManager, getNetworkState sorts it into one of three states,
 * and onNetworkStateChanged gets the result.
 */
package ru.pelraro.mailbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives connectivity broadcasts and reports the kind of network the device is on now.
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver {

    public enum NetworkState {
        NONE,
        WIFI,
        MOBILE
    }

    public NetworkStateReceiver(Context context) {
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static NetworkState getNetworkState(Context context, NetworkInfo info) {
        // No active network (null) and one that exists but is not connected both give NONE.
        if (info == null || !info.isConnected()) {
            return NetworkState.NONE;
        }
        // Any connected network other than Wi-Fi counts as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkState.WIFI : NetworkState.MOBILE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onNetworkStateChanged(getNetworkState(context, getNetworkInfo(context)));
    }

    protected abstract void onNetworkStateChanged(NetworkState networkState);
}
