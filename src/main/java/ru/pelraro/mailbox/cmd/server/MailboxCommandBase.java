package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * A group of server requests (and their database steps) for one account. When a result command class is
 * given, the group's result is the result of its command of that class; a group made to stop on failure
 * runs nothing after a command that did not end OK.
 */
public class MailboxCommandBase extends CommandGroup {

    /**
     * Kept for subclasses, which build their server requests with it.
     */
    protected final Context mContext;
    private final MailboxContext mMailboxContext;
    private final boolean mStopOnFailure;
    @Nullable
    private final Class<?> mResultCommandClass;

    public MailboxCommandBase(Context context, MailboxContext mailboxContext) {
        this(context, mailboxContext, null);
    }

    public MailboxCommandBase(Context context, MailboxContext mailboxContext, @Nullable Class<?> resultCommandClass) {
        this(context, mailboxContext, false, resultCommandClass);
    }

    public MailboxCommandBase(Context context, MailboxContext mailboxContext, boolean stopOnFailure,
                              @Nullable Class<?> resultCommandClass) {
        mContext = context;
        mMailboxContext = mailboxContext;
        mStopOnFailure = stopOnFailure;
        mResultCommandClass = resultCommandClass;
    }

    public Context getContext() {
        return mContext;
    }

    public MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    /**
     * Runs each command of the group and applies two rules to what it returned: the result rule
     * and the stop-on-failure rule.
     */
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        // Every command of the result class sets the result, so when several run, the last one's
        // result is the group's.
        if (mResultCommandClass != null && mResultCommandClass.isInstance(command)) {
            setResult(result);
        }
        // This runs after the result is taken, so a failing result command is still the group's
        // result. Only commands not yet run are dropped.
        if (mStopOnFailure && !CommandStatusUtils.statusOK(result)) {
            removeAllCommands();
        }
        return result;
    }

    /**
     * Takes the status of a command that ran as this group's result.
     */
    protected void onSetStatusFromExecutedCommand(CommandStatus<?> status) {
        setResult(status);
    }
}
