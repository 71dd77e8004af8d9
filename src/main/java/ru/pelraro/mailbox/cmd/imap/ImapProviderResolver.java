package ru.pelraro.mailbox.cmd.imap;

import android.accounts.Account;

/**
 * Finds the IMAP provider of an account; null when it has none.
 */
public interface ImapProviderResolver {
    /**
     * The answer is null when the account has no provider.
     */
    ImapProvider resolve(Account account);
}
