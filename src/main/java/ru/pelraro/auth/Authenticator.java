package ru.pelraro.auth;

import android.content.Context;

import ru.pelraro.utils.Locator;

/**
 * The app's accounts in Android's AccountManager (account type "com.my.mail") and how each one
 * signs in.
 */
public final class Authenticator {

    /**
     * How an account signs in; the name is kept in the account's "type" user data.
     */
    public enum Type {
        PASSWORD, OAUTH;

        public static Type getDefaultType() {
            return PASSWORD;
        }
    }

    private Authenticator() {
    }

    public static AccountDataStore getAccountDataStore(Context context) {
        return Locator.from(context).locate(AccountDataStore.class);
    }
}
