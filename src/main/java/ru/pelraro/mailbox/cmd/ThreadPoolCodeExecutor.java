/*
 * Adapts an ExecutorService to CommandExecutor: submit wraps the callable in an
 * ObservableFutureTask, passes it to the executor and returns that task as the future. The queue
 * and priority arguments are not used, and isPaused always returns false.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadPoolCodeExecutor implements CommandExecutor {

    private final ExecutorService executor;

    public ThreadPoolCodeExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public <R> ObservableFuture<R> submit(CommandQueue commandQueue, Priority priority, Callable<R> callable) {
        ObservableFutureTask<R> callback = new ObservableFutureTask<>(callable);
        executor.execute(callback);
        return callback;
    }

    @Override
    public void shutdown() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {

    }
}
