/*
 * Holds an Android account together with its password and can turn them into a mailbox context.
 */
package ru.pelraro.mailbox.content;

import android.accounts.Account;

import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

public class AccountAndPassword {

    private final Account mAccount;
    private final String mPassword;

    public AccountAndPassword(Account account, String password) {
        mAccount = account;
        mPassword = password;
    }

    public Account getAccount() {
        return mAccount;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * Builds the profile from the account name alone, not its type; a null account throws here.
     */
    public MailboxContext convertToMailboxContext() {
        return new BaseMailboxContext(new MailboxProfile(mAccount.name, mPassword));
    }
}
