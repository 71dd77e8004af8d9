/*
 * Runs a callable through a wrapped FutureTask and tells observers its outcome. An observer added
 * before the task finishes is queued in a list guarded by the list's own monitor. When the task
 * finishes, its done hook takes a snapshot of that list and clears it under the same lock, then
 * posts each outcome to that observer's owner. An observer added after completion is notified at
 * once. Each notification reads the outcome through get and turns cancellation into onCancelled
 * and a failure into onError.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs a callable as a future and tells each observer its outcome, on the observer's
 * {@link LifecycleOwner}, once it is done.
 */
public class ObservableFutureTask<R> extends AbstractFuture<R> implements RunnableFuture<R> {

    private final List<Observer> observers = new ArrayList<>();
    private final FutureTask<R> task;

    public ObservableFutureTask(Callable<R> callable) {
        task = new FutureTask<R>(callable) {
            @Override
            protected void done() {
                // The snapshot and clear happen under the same lock that observe checks isDone
                // under. An observer either lands in the list before this snapshot, or sees the
                // task done and notifies itself, so it is told exactly once.
                List<Observer> toNotify;
                synchronized (observers) {
                    toNotify = new ArrayList<>(observers);
                    observers.clear();
                }
                // Observers are told outside the lock. With an inline owner, a listener runs on
                // the completing thread and does not hold the observers lock while it runs.
                for (Observer observer : toNotify) {
                    notifyObserver(observer.owner, observer.listener);
                }
            }
        };
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public ObservableFuture<R> observe(LifecycleOwner owner, Listener<R> listener) {
        synchronized (observers) {
            // isDone is read under the lock, so this check cannot slip between the done hook's
            // snapshot and its clear.
            if (!task.isDone()) {
                observers.add(new Observer(owner, listener));
                return this;
            }
        }
        notifyObserver(owner, listener);
        return this;
    }

    private void notifyObserver(LifecycleOwner owner, final Listener<R> listener) {
        owner.post(new Runnable() {
            @Override
            public void run() {
                R result;
                try {
                    // This get does not block, because notification only happens once the task is
                    // done.
                    result = task.get();
                } catch (CancellationException e) {
                    listener.onCancelled();
                    return;
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    // The callable's own Exception is unwrapped. A cause that is an Error is
                    // reported as the wrapping ExecutionException.
                    listener.onError(cause instanceof Exception ? (Exception) cause : e);
                    return;
                } catch (InterruptedException e) {
                    listener.onError(e);
                    return;
                }
                listener.onDone(result);
            }
        });
    }

    /**
     * Cancels without interrupting: a running command is stopped through its onCancelled.
     */
    @Override
    public void cancel() {
        task.cancel(false);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return task.isCancelled();
    }

    @Override
    public boolean isDone() {
        return task.isDone();
    }

    @Override
    public R get() throws InterruptedException, ExecutionException {
        return task.get();
    }

    @Override
    public R get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return task.get(timeout, unit);
    }

    private class Observer {
        final LifecycleOwner owner;
        final Listener<R> listener;

        Observer(LifecycleOwner owner, Listener<R> listener) {
            this.owner = owner;
            this.listener = listener;
        }
    }
}
