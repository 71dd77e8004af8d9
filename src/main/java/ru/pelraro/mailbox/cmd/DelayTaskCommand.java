/*
 * Holds a SYNC executor thread for about the given delay in milliseconds and returns early when
 * cancelled. A one-shot latch is the only state, released by onCancelled.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.SyncTask;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "DelayTask", logLevel = Level.D)
public class DelayTaskCommand extends Command<Long, Void> {

    private static final Log LOG = Log.getLog(DelayTaskCommand.class);
    private final CountDownLatch delayLatch = new CountDownLatch(1);

    public DelayTaskCommand(Long delay) {
        super(delay);
    }

    @Override
    protected Void onExecute(CommandContext executor) {
        return runDelay(executor);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext executor) {
        return executor.getSingleCommandExecutor("SYNC");
    }

    @NonNull
    @Override
    protected CommandQueue getReusePolicy() {
        return new CommandQueue.ReusePolicy(this, SyncTask.class);
    }

    protected Void runDelay(CommandContext executor) {
        LOG.d("Delay task started");
        try {
            // The delay is truncated to whole seconds and two are added, so 4500 ms waits up to 4
            // + 2 = 6 seconds. An interruption is logged and treated as completion.
            delayLatch.await((getParams() / 1000) + 2, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            LOG.d("Delay task unexpectedly interrupted");
        }
        LOG.d("Delay task completed");
        return null;
    }

    @Override
    public void onCancelled() {
        LOG.d("Delay task cancel");
        // Releases the waiting thread, so a cancelled delay ends at once instead of running out
        // its timeout.
        delayLatch.countDown();
    }

    @Override
    public boolean equals(Object o) {
        // Identity equality and hashing keep two delays of equal duration distinct in any
        // hash-based collection.
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
