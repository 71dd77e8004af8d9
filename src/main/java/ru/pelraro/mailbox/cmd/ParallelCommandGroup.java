/*
 * Starts every child command at once on the group executor, blocks until each has reported, then
 * returns a map from command to its result. Each child has a ResultHolder that keeps its future
 * and latest result. A CountDownLatch sized to the child count is counted down once per child,
 * whether it completes, fails, is cancelled, or is skipped because the group was already
 * cancelled. An optional SingleCompleteListener, set through setCallbacks, is told about each
 * child as it finishes.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Команда для одновременного выполнения набора команд. Дает возможность подписки на результаты
 * отдельных команд.
 */
@LogConfig(logLevel = Level.W, logTag = "SimultaneousCommandGroup")
public class ParallelCommandGroup extends Command {

    private static final Log log = Log.getLog(ParallelCommandGroup.class);

    /**
     * Result callbacks take the read lock, so several children can report together, while
     * setCallbacks takes the write lock and waits for reports in progress.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    private final Map<Command<?, ?>, ResultHolder> commandResults = new ConcurrentHashMap<>();
    private final CountDownLatch latch;
    private LifecycleOwner callbackExecutor;
    private SingleCompleteListener listener;

    public ParallelCommandGroup(Command<?, ?>... commands) {
        super(null);
        for (Command<?, ?> command : commands) {
            // Each child begins as NOT_COMPLETED; a command passed twice occupies one map entry.
            commandResults.put(command, new ResultHolder(new CommandStatus.NOT_COMPLETED()));
        }

        // Sized after the loop, so duplicates count once; with no commands the count is 0 and
        // await returns at once.
        latch = new CountDownLatch(commandResults.size());
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext cmdContext) {
        return executeAll(cmdContext);
    }

    @Nullable
    protected Map<Command<?, ?>, Object> executeAll(CommandContext cmdContext) {
        for (Command<?, ?> command : new HashSet<>(commandResults.keySet())) {
            executeSingle(command, cmdContext);
        }

        try {
            // If interrupted, the error is logged and results are collected anyway, so unfinished
            // children still show NOT_COMPLETED.
            latch.await();
        } catch (InterruptedException e) {
            log.e(e.getMessage(), e);
        }

        return collectResults();

    }

    protected <P, R> void executeSingle(final Command<P, R> command, CommandContext cmdContext) {
        // A child skipped after cancellation still counts down, otherwise await would wait for a
        // report that never comes.
        if (isCancelled()) {
            latch.countDown();
        } else {
            final ObservableFuture<R> future = command.execute(cmdContext);
            final ResultHolder holder = commandResults.get(command);
            holder.setFuture(future);
            future.observe(Schedulers.getDefault(), new ObservableFuture.Listener<R>() {
                @Override
                public void onDone(R result) {
                    onSingleResult(command, result);
                }


                @Override
                public void onCancelled() {
                    // Cancellation and failure both report null, which is stored unless the group
                    // itself is cancelled.
                    onSingleResult(command, (R) null);
                }

                @Override
                public void onError(Exception e) {
                    onSingleResult(command, (R) null);
                }
            });
        }
    }

    private Map<Command<?, ?>, Object> collectResults() {
        Map<Command<?, ?>, Object> resultMap = new HashMap<>();
        for (Map.Entry<Command<?, ?>, ResultHolder> entry : commandResults.entrySet()) {
            resultMap.put(entry.getKey(), entry.getValue().result);
        }

        return resultMap;
    }

    @SuppressWarnings("unchecked")
    private <T> void onSingleResult(final Command<?, T> command, final T result) {
        lock.readLock().lock();
        try {
            final ResultHolder holder = commandResults.get(command);
            // Once the group is cancelled, any late result is replaced by CANCELLED.
            holder.setResult(isCancelled() ? new CommandStatus.CANCELLED() : result);
            latch.countDown();
            // Copied to a local so the posted Runnable uses the listener present at report time.
            final SingleCompleteListener currentListener = listener;
            if (currentListener != null) {
                callbackExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        currentListener.onSingleComplete(command, (T) holder.getResult());
                    }
                });
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public void setCallbacks(LifecycleOwner lifecycleOwner, SingleCompleteListener listener) {
        lock.writeLock().lock();
        try {

            callbackExecutor = lifecycleOwner;
            this.listener = listener;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Children not yet started have no future and are skipped.
        for (ResultHolder holder : commandResults.values()) {
            ObservableFuture<?> future = holder.getFuture();
            if (future != null) {
                future.cancel();
            }
        }
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext cmdContext) {
        return cmdContext.getCommandGroupExecutor();
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<Command<?, ?>, Object> getResults() {
        // The stored result is the map from collectResults; before it exists an empty map is
        // returned, otherwise a read-only view.
        final Map<Command<?, ?>, Object> result = (Map<Command<?, ?>, Object>) super.getResult();
        return result == null ? Collections.<Command<?, ?>, Object>emptyMap() :
                Collections.unmodifiableMap(result);
    }

    @Override
    public Object getResult() {
        return getResults();
    }

    private static class ResultHolder {
        private Object result;
        private ObservableFuture<?> future;

        ResultHolder(Object result) {
            setResult(result);
        }

        void setResult(Object status) {
            this.result = status;
        }

        public void setFuture(ObservableFuture<?> future) {
            this.future = future;
        }

        public ObservableFuture<?> getFuture() {
            return future;
        }

        public Object getResult() {
            return result;
        }

        @Override
        public String toString() {
            return String.valueOf(result);
        }
    }
}
