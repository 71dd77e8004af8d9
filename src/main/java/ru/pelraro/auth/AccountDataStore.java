package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The accounts of Android's AccountManager as the app last read them; {@link #reload()} reads
 * them again. User data and new accounts go straight to the AccountManager.
 */
public class AccountDataStore {

    private final AccountManager mAccountManager;
    /**
     * Snapshot from the last reload. Accounts added or removed elsewhere appear only after the
     * next reload; accounts added through this store appear at once.
     */
    private List<Account> mAccounts;

    public AccountDataStore(Context context) {
        mAccountManager = AccountManager.get(context);
        // Loaded at construction, so getAccounts never sees a null list.
        reload();
    }

    public synchronized void reload() {
        // Copied into an ArrayList because the view that Arrays.asList returns cannot grow, and
        // addAccountExplicitly appends to it.
        mAccounts = new ArrayList<>(Arrays.asList(mAccountManager.getAccounts()));
    }

    /**
     * Filters the snapshot, not the AccountManager. An unknown type gives an empty array.
     */
    public synchronized Account[] getAccounts(String type) {
        List<Account> result = new ArrayList<>();
        for (Account account : mAccounts) {
            if (account.type.equals(type)) {
                result.add(account);
            }
        }
        return result.toArray(new Account[0]);
    }

    /**
     * Goes straight to the AccountManager and does not touch the snapshot, so it takes no lock.
     */
    public String getUserData(Account account, String key) {
        return mAccountManager.getUserData(account, key);
    }

    public void setUserData(Account account, String key, String value) {
        mAccountManager.setUserData(account, key, value);
    }

    /**
     * Adds the account with its password and user data; false if the AccountManager refused it.
     */
    public synchronized boolean addAccountExplicitly(Account account, String password, Bundle userData) {
        boolean added = mAccountManager.addAccountExplicitly(account, password, userData);
        // Only an account the AccountManager accepted enters the snapshot.
        if (added) {
            mAccounts.add(account);
        }
        return added;
    }
}
