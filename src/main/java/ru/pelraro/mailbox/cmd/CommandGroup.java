package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Runs its commands one after another, each on its own executor; commands may be added while it
 * runs. Subclasses look at each result in {@link #onExecuteCommand} and set the group's result.
 */
public class CommandGroup extends Command<Object, Object> {

    /**
     * Guarded by its own lock, because commands are added both from the group's thread while it
     * runs and from other threads.
     */
    private final LinkedList<Command<?, ?>> commands = new LinkedList<>();
    /**
     * Written on the group's thread and read in onCancelled on the scheduler's thread, so it is
     * volatile.
     */
    private volatile ObservableFuture<?> current;

    public CommandGroup() {
        // Null params make every group equal only to itself.
        super(null);
    }

    public void addCommand(Command<?, ?> command) {
        synchronized (commands) {
            commands.add(command);
        }
    }

    public void removeAllCommands() {
        synchronized (commands) {
            commands.clear();
        }
    }

    public boolean hasMoreCommands() {
        synchronized (commands) {
            return !commands.isEmpty();
        }
    }

    @Nullable
    private Command<?, ?> nextCommand() {
        synchronized (commands) {
            return commands.poll();
        }
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        Command<?, ?> command;
        // A cancel stops the loop before the next command, and commands still queued are left in
        // the list. Commands added by onExecuteCommand are picked up by this same loop.
        while (!isCancelled() && (command = nextCommand()) != null) {
            onExecuteCommand(command, context);
        }
        // Runs even when the loop stopped because of a cancel.
        onExecutionComplete();
        return getResult();
    }

    /**
     * Runs the command on its executor and waits for it; a failed or cancelled command gives null.
     */
    @Nullable
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        ObservableFuture<R> future = command.execute(context);
        // Publish the future before checking the flag. A cancel that lands after this line is
        // caught by onCancelled, and one before it by the check below.
        current = future;
        if (isCancelled()) {
            future.cancel();
        }
        try {
            return future.get();
        } catch (CancellationException | ExecutionException e) {
            // a failure is logged by the command itself
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared, so callers up the stack can see
            // it.
            Thread.currentThread().interrupt();
            return null;
        } finally {
            current = null;
        }
    }

    protected void onExecutionComplete() {
    }

    @Override
    protected void onCancelled() {
        // Copied to a local, because the group's thread may clear the field between the check and
        // the cancel.
        ObservableFuture<?> running = current;
        if (running != null) {
            running.cancel();
        }
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getCommandGroupExecutor();
    }
}
