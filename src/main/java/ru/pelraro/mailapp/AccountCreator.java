package ru.pelraro.mailapp;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.auth.AccountDataStore;

/**
 * Adds one account with its password and options (user data) to the account store.
 */
public class AccountCreator {

    private final AccountDataStore mDataStore;
    private final Account mAccount;
    private final String mPassword;
    private final Bundle mOptions = new Bundle();

    public AccountCreator(AccountDataStore dataStore, Account account, String password) {
        mDataStore = dataStore;
        mAccount = account;
        mPassword = password;
    }

    public AccountCreator putOption(String key, String value) {
        // A later put with the same key replaces the earlier value. Returns this, so calls can be
        // chained.
        mOptions.putString(key, value);
        return this;
    }

    /**
     * False if the account could not be added, e.g. because it already exists.
     */
    public boolean execute() {
        // Passes the options bundle itself, so options put after execute() do not reach this
        // account.
        return mDataStore.addAccountExplicitly(mAccount, mPassword, mOptions);
    }
}
