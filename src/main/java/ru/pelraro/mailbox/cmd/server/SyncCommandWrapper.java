package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.arbiter.SyncTask;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Runs a server command in the SYNC queue, so that it waits behind the sync work queued before it (such as the
 * undo delay of an edit); its result is the wrapped command's. The context and account are the wrapped
 * command's own.
 */
public class SyncCommandWrapper<T> extends Command<Command<?, T>, T> implements SyncTask {

    private volatile ObservableFuture<T> mRunning;

    public SyncCommandWrapper(Context context, MailboxContext mailboxContext, Command<?, T> command) {
        super(command);
    }

    public Command<?, T> getCommand() {
        return getParams();
    }

    @Nullable
    @Override
    protected T onExecute(CommandContext context) {
        mRunning = getCommand().execute(context);
        try {
            return mRunning.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        ObservableFuture<T> running = mRunning;
        if (running != null) {
            running.cancel();
        }
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("SYNC");
    }
}
