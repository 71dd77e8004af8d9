/*
 * Lists the mail accounts of the account data store that the locator yields on each call. The
 * answers follow that store's last reload, not the live AccountManager. isMailAccountName is an
 * exact, case-sensitive match on the account name.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * The app's mail accounts (type "com.my.mail") in Android's AccountManager, as its accounts store holds them.
 */
public class MailAccountsHelper {

    private final Context mContext;

    public MailAccountsHelper(Context context) {
        mContext = context;
    }

    public AccountDataStore getAuthenticator() {
        return Authenticator.getAccountDataStore(mContext);
    }

    public List<Account> getMailAccounts() {
        return Arrays.asList(getAuthenticator().getAccounts("com.my.mail"));
    }

    public boolean isMailAccountName(String name) {
        for (Account account : getMailAccounts()) {
            if (account.name.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
