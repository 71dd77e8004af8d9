package ru.pelraro.mailbox.arbiter;

import ru.pelraro.mailbox.cmd.ObservableFuture;

/**
 * A listener that only wants the result; cancellation and errors are ignored.
 */
public abstract class DoneObserver<R> implements ObservableFuture.Listener<R> {

    /**
     * Cancellation is dropped silently, so a subclass implements only onDone.
     */
    @Override
    public void onCancelled() {
    }

    /**
     * Errors, including those a mapper throws, are dropped silently.
     */
    @Override
    public void onError(Exception e) {
    }
}
