package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Reads the stored items first, then syncs them with the server; the result is the sync's.
 */
public class LoadAndSyncCommand extends CommandGroup {

    /**
     * Compared by identity, so only this very instance sets the result.
     */
    private final Command<?, ?> mSyncCommand;

    public LoadAndSyncCommand(Context context, MailboxContext mailboxContext, Command<?, ?> localCommand, Command<?, ?> syncCommand) {
        mSyncCommand = syncCommand;
        // The local read goes first. If it fails it gives null, and the sync still runs.
        addCommand(localCommand);
        addCommand(syncCommand);
    }

    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        if (command == mSyncCommand) {
            // The local command's result never becomes the group's.
            setResult(result);
        }
        return result;
    }
}
