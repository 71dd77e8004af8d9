/*
 * Wraps a unit of work in a Callable and submits it, with the reuse policy and a priority, to the
 * executor chosen by selectCodeExecutor. The callable skips onExecute once the command is
 * cancelled, stores and returns the result, and calls onDone in a finally block. A listener on the
 * returned future sets the cancelled flag and calls onCancelled when the future is cancelled, and
 * it logs failures.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Callable;

import ru.pelraro.util.log.Log;

/**
 * A unit of work with parameters P and result V, run by {@link #execute(CommandContext)} on the
 * executor it selects. Commands are equal when they are of one class and their params are equal;
 * commands without params are equal only to themselves.
 */
public abstract class Command<P, V> {

    private static final Log LOG = Log.getLog(Command.class);

    private final P params;
    private volatile V result;
    private volatile boolean cancelled;

    public Command(P params) {
        this.params = params;
    }

    @Nullable
    protected abstract V onExecute(CommandContext context);

    @NonNull
    protected abstract CommandExecutor selectCodeExecutor(CommandContext context);

    public ObservableFuture<V> execute(CommandContext context) {
        return execute(context, Priority.NORMAL);
    }

    /**
     * Submits the command to its executor; cancelling the returned future cancels the command.
     */
    public ObservableFuture<V> execute(final CommandContext context, Priority priority) {
        ObservableFuture<V> future = selectCodeExecutor(context).submit(getReusePolicy(), priority, new Callable<V>() {
            @Override
            public V call() {
                try {
                    // A command cancelled before its turn returns whatever result is already set,
                    // without running onExecute.
                    if (!isCancelled()) {
                        setResult(onExecute(context));
                    }
                    return getResult();
                } finally {
                    onDone();
                }
            }
        });
        future.observe(Schedulers.getDefault(), new ObservableFuture.Listener<V>() {
            @Override
            public void onDone(V result) {
            }

            @Override
            public void onCancelled() {
                // The flag is volatile because it is written here and read on the worker thread in
                // call and in CommandGroup's loop.
                cancelled = true;
                Command.this.onCancelled();
            }

            @Override
            public void onError(Exception e) {
                LOG.e(Command.this.getClass().getName() + " failed", e);
            }
        });
        return future;
    }

    @Nullable
    protected CommandQueue getReusePolicy() {
        return null;
    }

    protected void onCancelled() {
    }

    protected void onDone() {
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public P getParams() {
        return params;
    }

    public V getResult() {
        return result;
    }

    protected void setResult(V result) {
        this.result = result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Null params make a command unequal to any other instance, which matches hashCode falling
        // back to identity.
        if (o == null || getClass() != o.getClass() || params == null) {
            return false;
        }
        return params.equals(((Command<?, ?>) o).params);
    }

    @Override
    public int hashCode() {
        return params == null ? System.identityHashCode(this) : params.hashCode();
    }
}
