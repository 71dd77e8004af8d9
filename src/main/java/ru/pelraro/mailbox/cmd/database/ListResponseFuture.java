/*
 * Adapts an ObservableFuture of CommonResponse into a future of the response's list. Cancellation
 * and completion state pass straight through to the wrapped future, and get returns getList of the
 * finished response. observe wraps the caller's listener so it receives a List. It registers on
 * the wrapped future but returns this wrapper.
 */
package ru.pelraro.mailbox.cmd.database;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mailbox.cmd.AbstractFuture;
import ru.pelraro.mailbox.cmd.LifecycleOwner;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.content.AsyncDbHandler;

public class ListResponseFuture<R, ID> extends AbstractFuture {

    private final ObservableFuture<AsyncDbHandler.CommonResponse<R, ID>> future;

    public ListResponseFuture(@NonNull ObservableFuture<AsyncDbHandler.CommonResponse<R, ID>> future) {
        this.future = future;
    }

    @Override
    public ObservableFuture observe(LifecycleOwner lifecycleOwner, ObservableFuture.Listener listener) {
        future.observe(lifecycleOwner, new ListResponseListener<R, ID>(listener));
        return this;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        // Returns the list without checking the response's error, unlike the observe path.
        return getList2();
    }

    @Override
    public Object get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return getListWithTimeout(timeout, unit);
    }

    public List<R> getList2() throws InterruptedException, ExecutionException {
        return future.get().getList();
    }

    public List<R> getListWithTimeout(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit).getList();
    }

    @Override
    public void cancel() {
        future.cancel();
    }

    private static class ListResponseListener<R, ID> implements ObservableFuture.Listener<AsyncDbHandler.CommonResponse<R, ID>> {

        private final ObservableFuture.Listener<List<R>> listener;

        ListResponseListener(@NonNull ObservableFuture.Listener<List<R>> listener) {
            this.listener = listener;
        }

        @Override
        public void onCancelled() {
            listener.onCancelled();
        }

        @Override
        public void onError(Exception ex) {
            listener.onError(ex);
        }

        @Override
        public void onDone(AsyncDbHandler.CommonResponse<R, ID> obj) {
            deliver(obj);
        }

        public void deliver(AsyncDbHandler.CommonResponse<R, ID> response) {
            if (DatabaseCommand.statusOK(response)) {
                listener.onDone(response.getList());
            } else {
                // A null or failed response is delivered through onDone as an empty list, so
                // listeners cannot tell it apart from an empty success. Only errors raised by the
                // wrapped future reach onError.
                listener.onDone((List<R>) Collections.emptyList());
            }
        }
    }
}
