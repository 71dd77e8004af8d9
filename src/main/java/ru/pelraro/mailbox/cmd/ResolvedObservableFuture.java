/*
 * A future that is complete from the start with a fixed value. Both get overloads return the value
 * without waiting, cancellation is refused, and it never reports cancelled.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * A future that is done from the start with the given value.
 */
public class ResolvedObservableFuture<R> extends AbstractFuture<R> {

    private final R value;

    public ResolvedObservableFuture(R value) {
        this.value = value;
    }

    @Override
    public ObservableFuture<R> observe(LifecycleOwner owner, final Listener<R> listener) {
        // The value is posted even though it is already known, so the owner decides where onDone
        // runs. onCancelled and onError are never called.
        owner.post(new Runnable() {
            @Override
            public void run() {
                listener.onDone(value);
            }
        });
        return this;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public R get() {
        return value;
    }

    @Override
    public R get(long timeout, @NonNull TimeUnit unit) {
        return value;
    }
}
