/*
 * Stops the arbiter passed as the parameter, waiting up to the given timeout, and returns what
 * that arbiter's stop call reports.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;

public class StopArbiterCommand extends Command<ArbiterFactory, Boolean> {

    private final long timeout;
    private final TimeUnit timeUnit;

    public StopArbiterCommand(ArbiterFactory params, long timeout, TimeUnit timeUnit) {
        super(params);
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // The identity check means the command must run through a different arbiter than the one
        // it stops; otherwise execution throws before anything is stopped.
        if (getParams() == context) {
            throw new IllegalStateException("Unable to execute stop command of arbiter on the same arbiter");
        }
        // Runs on the context's "SYNC" single-command executor, the same one SyncLockCommand uses.
        return context.getSingleCommandExecutor("SYNC");
    }

    @Nullable
    @Override
    protected Boolean onExecute(CommandContext context) {
        return getParams().stop(timeout, timeUnit);
    }
}
