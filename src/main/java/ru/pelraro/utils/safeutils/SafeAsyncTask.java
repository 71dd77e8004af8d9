/*
 * Runs compute on a shared cached thread pool and blocks the caller for up to ten seconds. A
 * time-out, an interruption or an exception from compute gives the value set by withDefault, which
 * is null if it was never set.
 */
package ru.pelraro.utils.safeutils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import ru.pelraro.util.log.Log;

/**
 * Computes a value on a background thread and waits for it a while; on failure or time-out it gives the default.
 */
public abstract class SafeAsyncTask<R, A> {
    private static final Log LOG = Log.getLog(SafeAsyncTask.class);
    private static final long TIMEOUT_SECONDS = 10;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final A arg;
    private R defaultValue;

    public SafeAsyncTask(A arg) {
        this.arg = arg;
    }

    protected abstract R compute(A arg);

    /**
     * Returns this so that calls chain, as in new Task(arg).withDefault(v).get().
     */
    public SafeAsyncTask<R, A> withDefault(R value) {
        defaultValue = value;
        return this;
    }

    public R get() {
        Future<R> future = EXECUTOR.submit(new Callable<R>() {
            @Override
            public R call() {
                return compute(arg);
            }
        });
        try {
            return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOG.w("Falling back to the default", e);
            // Cancelling with interruption asks a timed-out compute to stop, so it need not keep
            // its pool thread busy.
            future.cancel(true);
            return defaultValue;
        }
    }
}
