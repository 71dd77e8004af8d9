package ru.pelraro.util;

import ru.pelraro.mailbox.NetworkStateReceiver;

/**
 * Told when the device's network changes.
 */
public interface NetworkStateListener {
    /**
     * Called with the state the network has just changed to.
     */
    void onNetworkStateChanged(NetworkStateReceiver.NetworkState state);
}
