/*
 * Holds the account type and token type under which the session token is kept, and the handler
 * that puts that token on outgoing requests as a cookie.
 */
package ru.pelraro.mailbox.cmd.server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.net.HttpURLConnection;

/**
 * The mail server's sign-in handlers.
 */
public class MailAuthorization {

    public static final String ACCOUNT_TYPE = "com.my.mail";
    public static final String TOKEN_TYPE_MPOP = "mpop";

    /**
     * Sends the account's session token (kept in AccountManager) as the Mpop cookie.
     */
    public static class MpopHandler implements Authorization.Delegate {
        @Override
        public void authorize(Context context, Object params, HttpURLConnection connection) {
            // Requests without per-account params or without a login are sent as they are, with no
            // cookie.
            if (!(params instanceof MailboxParams) || ((MailboxParams) params).getLogin() == null) {
                return;
            }
            Account account = new Account(((MailboxParams) params).getLogin(), ACCOUNT_TYPE);
            // peekAuthToken only reads a cached token and never prompts; when none is cached the
            // request goes without the cookie.
            String token = AccountManager.get(context).peekAuthToken(account, TOKEN_TYPE_MPOP);
            if (token != null) {
                connection.setRequestProperty("Cookie", "Mpop=" + token);
            }
        }
    }
}
