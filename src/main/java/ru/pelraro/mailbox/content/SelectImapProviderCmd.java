/*
 * Command that looks up the IMAP provider for one account login on the IPC executor. It wraps the
 * login in an Account of type "com.my.mail" and asks the given resolver. It returns an OK status
 * holding the provider, or an IMAP_NOT_FOUND error when the resolver returns null.
 */
package ru.pelraro.mailbox.content;

import android.accounts.Account;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.imap.ImapProvider;
import ru.pelraro.mailbox.cmd.imap.ImapProviderResolver;
import ru.pelraro.mailbox.cmd.server.CommandStatus;

public class SelectImapProviderCmd extends Command<String, CommandStatus<ImapProvider>> {

    private final ImapProviderResolver mResolveDelegate;

    public SelectImapProviderCmd(ImapProviderResolver resolveDelegate, String account) {
        super(account);
        mResolveDelegate = resolveDelegate;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getSingleCommandExecutor("IPC");
    }

    @Nullable
    @Override
    protected CommandStatus<ImapProvider> onExecute(CommandContext commandContext) {
        Account account = new Account(getParams(), "com.my.mail");
        ImapProvider imapProvider = mResolveDelegate.resolve(account);
        return (imapProvider != null) ? new CommandStatus.OK<ImapProvider>(imapProvider)
                                      : new IMAP_NOT_FOUND();
    }

    /**
     * Empty subtype whose class alone lets callers tell a missing provider apart from other
     * errors.
     */
    public static class IMAP_NOT_FOUND extends CommandStatus.ERROR<ImapProvider> {
    }
}
