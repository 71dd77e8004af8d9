package ru.pelraro.mailbox;

import android.content.BroadcastReceiver;

/**
 * Receives the changes of the device's network state.
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver {

    public enum NetworkState {
        NONE, WIFI, MOBILE
    }
}
