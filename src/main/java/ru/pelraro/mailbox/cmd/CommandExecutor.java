/*
 * Contract for running callables on a chosen command queue with a priority, returning an
 * observable future, with shutdown, termination wait and pause/resume control.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public interface CommandExecutor {

    <R> ObservableFuture<R> submit(CommandQueue queue, Priority priority, Callable<R> command);

    void shutdown();

    void awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException;

    void pause();

    void resume();

    boolean isPaused();
}
