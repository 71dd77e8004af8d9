package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Future;

/**
 * A future whose outcome can be observed on a chosen {@link LifecycleOwner} and mapped.
 */
public interface ObservableFuture<R> extends Future<R>, Cancelable {

    ObservableFuture<R> observe(LifecycleOwner owner, Listener<R> listener);

    <T> ObservableFuture<T> map(ResultMapper<R, T> mapper);

    /**
     * What an observer hears once the future ends: its value, a cancel or the failure.
     */
    interface Listener<R> {
        void onDone(R result);

        void onCancelled();

        void onError(Exception e);
    }
}
