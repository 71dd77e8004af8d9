/*
 * Hands a sync request for an account and authority, with its extras, to the platform's
 * ContentResolver, running on the SYNC executor.
 */
package ru.pelraro.mailbox.cmd.server;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;

/**
 * Asks Android to sync an account's content (its queued changes) with the server.
 */
public class SyncRequestCommand extends Command<SyncRequestCommand.SyncRequestParams, CommandStatus<?>> {

    public SyncRequestCommand(Context context, SyncRequestParams params) {
        super(params);
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        // requestSync only schedules the sync and returns at once, so OK means the request was
        // made, not that the sync ran or succeeded.
        ContentResolver.requestSync(getParams().mAccount, getParams().mAuthority, getParams().mExtras);
        return new CommandStatus.OK<>();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // Uses the same named SYNC executor as SyncCommandWrapper.
        return context.getSingleCommandExecutor("SYNC");
    }

    public static class SyncRequestParams {
        private final Account mAccount;
        private final String mAuthority;
        private final Bundle mExtras;

        public SyncRequestParams(Account account, String authority, Bundle extras) {
            mAccount = account;
            mAuthority = authority;
            mExtras = extras;
        }
    }
}
