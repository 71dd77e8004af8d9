/*
 * Adds result mapping to observable futures: map wraps a source in a MappedFuture, which passes
 * cancellation and status queries through to the source and converts its result. Listeners, get
 * and get with timeout all go through mapResult. mapResult caches the converted value, so once the
 * mapper has returned, later reads reuse that value instead of calling it again.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Base of the observable futures: gives them {@link #map(ResultMapper)}.
 */
public abstract class AbstractFuture<R> implements ObservableFuture<R> {

    @Override
    public <T> ObservableFuture<T> map(ResultMapper<R, T> mapper) {
        return new MappedFuture<>(this, mapper);
    }

    /**
     * Applies the mapper once, to a non-null result; a null result maps to null.
     */
    private static class MappedFuture<R, T> extends AbstractFuture<T> {
        private final ObservableFuture<R> source;
        private final ResultMapper<R, T> mapper;
        private boolean mapped;
        private T value;

        MappedFuture(ObservableFuture<R> source, ResultMapper<R, T> mapper) {
            this.source = source;
            this.mapper = mapper;
        }

        /**
         * Synchronized so a listener thread and a get caller cannot both run the mapper; if the
         * mapper throws, mapped stays false and the next read tries again.
         */
        private synchronized T mapResult(R result) {
            if (!mapped) {
                value = result == null ? null : mapper.apply(result);
                mapped = true;
            }
            return value;
        }

        @Override
        public ObservableFuture<T> observe(LifecycleOwner owner, final Listener<T> listener) {
            source.observe(owner, new Listener<R>() {
                @Override
                public void onDone(R result) {
                    // A mapper exception reaches the listener as onError rather than being thrown
                    // out of the source's listener call.
                    T mappedResult;
                    try {
                        mappedResult = mapResult(result);
                    } catch (RuntimeException e) {
                        listener.onError(e);
                        return;
                    }
                    listener.onDone(mappedResult);
                }

                @Override
                public void onCancelled() {
                    listener.onCancelled();
                }

                @Override
                public void onError(Exception e) {
                    listener.onError(e);
                }
            });
            // Returns the mapped future, not the source, so chained calls keep the mapped type.
            return this;
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            return mapResult(source.get());
        }

        @Override
        public T get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return mapResult(source.get(timeout, unit));
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return source.cancel(mayInterruptIfRunning);
        }

        @Override
        public void cancel() {
            source.cancel();
        }

        @Override
        public boolean isCancelled() {
            return source.isCancelled();
        }

        @Override
        public boolean isDone() {
            return source.isDone();
        }
    }
}
