package ru.pelraro.auth;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.regex.Pattern;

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
        /**
         * The constant names are stored in user data, so renaming a constant leaves existing
         * accounts with a value that no longer matches.
         */
        PASSWORD, OAUTH;

        public static Type getDefaultType() {
            return PASSWORD;
        }
    }

    private Authenticator() {
    }

    /**
     * How a new login signs in: with OAuth, unless the configuration's pattern suppresses OAuth for it; then as
     * {@code suppressedType} says, or the default way.
     */
    public static Type resolveType(String login, @Nullable Type suppressedType, Pattern suppressedOauth) {
        // A null pattern suppresses nothing. matches() requires the whole login to match, not just
        // a part of it.
        if (suppressedOauth != null && suppressedOauth.matcher(login).matches()) {
            return suppressedType != null ? suppressedType : Type.getDefaultType();
        }
        return Type.OAUTH;
    }

    /**
     * Looked up on every call in the Locator.
     */
    public static AccountDataStore getAccountDataStore(Context context) {
        return Locator.from(context).locate(AccountDataStore.class);
    }
}
