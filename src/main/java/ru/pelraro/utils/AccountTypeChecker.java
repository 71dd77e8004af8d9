package ru.pelraro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Checks on the device's state that decide what the app can do.
 */
public final class AccountTypeChecker {

    private AccountTypeChecker() {
    }

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no connection.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Whether the active account is one of the mail service's own (signed in by password), not an outside one
     * signed in by OAuth.
     */
    public static boolean isSupported(Context context) {
        MailboxProfile profile = CommonDataManager.from(context).getMailboxContext().getProfile();
        // No active profile gives false, as does any type other than PASSWORD.
        return profile != null && profile.getType() == Authenticator.Type.PASSWORD;
    }
}
