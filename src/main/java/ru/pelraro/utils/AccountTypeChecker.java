package ru.pelraro.utils;

import android.content.Context;

import ru.pelraro.mailbox.NetworkStateReceiver;

/**
 * Checks on the device's connection that the mail work depends on.
 */
public final class AccountTypeChecker {

    private AccountTypeChecker() {
    }

    public static boolean hasInternetConnection(Context context) {
        return NetworkStateReceiver.getNetworkState(context, NetworkStateReceiver.getNetworkInfo(context))
                != NetworkStateReceiver.NetworkState.NONE;
    }
}
