/*
 * Wraps one command in a group so that it runs on the executor named SYNC. The command's result is
 * copied onto the group, so callers of the wrapper see it directly.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Runs a sync on the SYNC executor, so the app's syncs run one after another; the result is the sync's.
 */
public class SyncCommandWrapper<C extends Command<?, ?>> extends CommandGroup {

    private final C mCommand;

    public SyncCommandWrapper(Context context, MailboxContext mailboxContext, C command) {
        mCommand = command;
        addCommand(command);
    }

    public C getCommand() {
        return mCommand;
    }

    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        // The group's result is set from each command it executes; the constructor adds only the
        // wrapped command, so this is that command's result.
        R result = super.onExecuteCommand(command, context);
        setResult(result);
        return result;
    }

    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("SYNC");
    }
}
