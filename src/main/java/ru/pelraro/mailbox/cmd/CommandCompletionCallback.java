/*
 * Listener adapter that sends both normal completion and cancellation to one onComplete hook,
 * while an error is rethrown wrapped in a RuntimeException.
 */
package ru.pelraro.mailbox.cmd;

public abstract class CommandCompletionCallback<R> implements ObservableFuture.Listener<R> {

    @Override
    public void onDone(R result) {
        onComplete();
    }

    @Override
    public void onCancelled() {
        onComplete();
    }

    @Override
    public void onError(Exception error) {
        throw new RuntimeException(error);
    }

    public abstract void onComplete();
}
