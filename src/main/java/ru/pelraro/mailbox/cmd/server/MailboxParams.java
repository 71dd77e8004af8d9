/*
 * Wraps the account a request is made for and exposes its login, which the Param annotation sends
 * as the "email" query parameter through getLogin. Two params objects are equal when they are of
 * the same class and carry the same login, whichever MailboxContext holds it.
 */
package ru.pelraro.mailbox.cmd.server;

import java.util.Objects;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Params of a request made for one account: the account's login goes as "email".
 */
public class MailboxParams {

    /**
     * Optional, so a null login (no account given) leaves the parameter out of the URL instead of
     * sending it empty.
     */
    @Param(method = HttpMethod.GET, name = "email", getter = "getLogin", optional = true)
    private final MailboxContext mMailboxContext;

    public MailboxParams(MailboxContext mailboxContext) {
        mMailboxContext = mailboxContext;
    }

    public MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    public String getLogin() {
        return mMailboxContext == null ? null : mMailboxContext.getProfile().getLogin();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass() && Objects.equals(getLogin(), ((MailboxParams) o).getLogin());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getLogin());
    }
}
