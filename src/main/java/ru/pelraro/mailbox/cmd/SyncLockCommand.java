/*
 * Occupies the "SYNC" single-command executor until released: execution blocks on a one-shot latch
 * until release() or cancellation counts it down, or until 95 seconds pass. Returns null in every
 * case.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SyncLockTask")
public class SyncLockCommand extends Command<Void, Void> {

    private final static Log LOG = Log.getLog(SyncLockCommand.class);

    private final CountDownLatch latch = new CountDownLatch(1);

    public SyncLockCommand() {
        super(null);
    }

    /**
     * Safe to call from another thread before or during execution; if called before, the later
     * wait returns at once.
     */
    public void release() {
        latch.countDown();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("SYNC");
    }

    @Nullable
    @Override
    protected Void onExecute(CommandContext context) {
        try {
            // The await result is ignored, so a timeout ends the same way as a release.
            latch.await(95, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOG.d("SyncLockTask has been interrupted");
        }
        LOG.d("SyncLockTask completed");
        return null;
    }

    @Override
    protected void onCancelled() {
        LOG.d("SyncLockTask canceled");
        // Counting the latch down wakes a blocked onExecute, so cancellation ends the wait early.
        latch.countDown();
    }
}
