/*
 * Creates and owns the executors that commands run on: each getter builds its pool lazily under
 * the factory lock and registers it through createExecutor. stop sets the stopped flag under that
 * same lock, then shuts down and waits for the pools registered so far. After that, a new name or
 * a first group request throws, while an executor built earlier is still returned from its cache.
 */
package ru.pelraro.mailbox.arbiter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ThreadPoolCodeExecutor;
import ru.pelraro.utils.Locator;

/**
 * The application's command context: one single-thread executor per name, so commands of one name
 * run one after another, and a cached pool for command groups. {@link #stop} shuts them all down.
 */
public class ArbiterFactory implements CommandContext {

    private final Map<String, CommandExecutor> singleExecutors = new HashMap<>();
    private final List<ExecutorService> services = new ArrayList<>();
    private CommandExecutor groupExecutor;
    private boolean stopped;

    public static ArbiterFactory getInstance(Context context) {
        return Locator.from(context).locate(ArbiterFactory.class);
    }

    @Override
    public synchronized CommandExecutor getSingleCommandExecutor(String name) {
        CommandExecutor executor = singleExecutors.get(name);
        if (executor == null) {
            // One core and one maximum thread with an unbounded queue: commands of one name run
            // strictly in submission order, and submitting never blocks.
            ThreadPoolExecutor service = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            // an idle arbiter holds no threads
            service.allowCoreThreadTimeOut(true);
            executor = createExecutor(service);
            singleExecutors.put(name, executor);
        }
        return executor;
    }

    @Override
    public synchronized CommandExecutor getCommandGroupExecutor() {
        if (groupExecutor == null) {
            groupExecutor = createExecutor(Executors.newCachedThreadPool());
        }
        return groupExecutor;
    }

    private CommandExecutor createExecutor(ExecutorService service) {
        // The caller holds the factory lock, so no pool can be registered after stop has copied
        // the list; the new pool is shut down so it is not left behind.
        if (stopped) {
            service.shutdown();
            throw new RejectedExecutionException("Arbiter is stopped");
        }
        services.add(service);
        return new ThreadPoolCodeExecutor(service);
    }

    /**
     * Stops taking commands and waits up to the timeout for the running ones; true when all ended.
     */
    public boolean stop(long timeout, TimeUnit timeUnit) {
        List<ExecutorService> toStop;
        synchronized (this) {
            stopped = true;
            toStop = new ArrayList<>(services);
        }
        for (ExecutorService service : toStop) {
            service.shutdown();
        }
        // All pools share one deadline rather than getting the full timeout each: with a 10 s
        // timeout, if the first pool takes 7 s the next gets about 3 s, and a negative remainder
        // makes awaitTermination return at once.
        long deadline = System.nanoTime() + timeUnit.toNanos(timeout);
        try {
            for (ExecutorService service : toStop) {
                if (!service.awaitTermination(deadline - System.nanoTime(), TimeUnit.NANOSECONDS)) {
                    return false;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }
}
