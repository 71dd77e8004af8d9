/*
 * schedule records the job in the active set and starts attempt 0. Each attempt builds a new
 * command from the job and executes it through the arbiter. It can also arm a timeout on the
 * single-thread timer, which then cancels the run. An OK status removes the job from the active
 * set. Any other status, a cancel or an error goes to failed, which either schedules the next
 * attempt on the timer after its back-off or gives up and removes the job. Uniqueness depends on
 * the Job's equals and hashCode, since the active set is a HashSet.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.log.Log;

/**
 * Runs jobs on the app's command executors: a failed run is retried after its back-off, up to
 * {@link JobParams#MAX_RETRIES} times, and a run past its timeout is cancelled.
 */
public class JobScheduler {
    private static final Log LOG = Log.getLog(JobScheduler.class);

    private final Context context;
    /**
     * One thread serves both timeout cancels and retry delays.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    /**
     * Jobs between schedule and finish. Every access locks on this set, because callbacks and
     * timer tasks reach it from other threads.
     */
    private final Set<Job> active = new HashSet<Job>();

    public JobScheduler(Context context) {
        // Keeps the application context, so the scheduler holds no Activity.
        this.context = context.getApplicationContext();
    }

    public void schedule(JobParams params) {
        synchronized (active) {
            // add returns false when the job is already present; only a unique job is refused
            // then, while a non-unique one runs again.
            if (!active.add(params.getJob()) && params.isUnique()) {
                LOG.d("Job " + params.getJob().getTag() + " is already scheduled");
                return;
            }
        }
        // Runs outside the lock, so a slow command start does not block other schedule or finish
        // calls.
        run(params, 0);
    }

    private void run(final JobParams params, final int attempt) {
        final ObservableFuture<CommandStatus<?>> future =
                params.getJob().createCommand(context).execute(ArbiterFactory.getInstance(context));
        if (params.hasTimeout()) {
            // Counts 60 seconds from the start of this attempt. The cancel then reaches
            // onCancelled, which goes through failed and may lead to a retry.
            timer.schedule(new Runnable() {
                @Override
                public void run() {
                    future.cancel();
                }
            }, JobParams.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        }
        future.observe(ru.pelraro.mailbox.cmd.Schedulers.getDefault(), new ObservableFuture.Listener<CommandStatus<?>>() {
            @Override
            public void onDone(CommandStatus<?> result) {
                if (result instanceof CommandStatus.OK) {
                    finish(params);
                } else {
                    failed(params, attempt, String.valueOf(result));
                }
            }

            @Override
            public void onCancelled() {
                failed(params, attempt, "cancelled");
            }

            @Override
            public void onError(Exception e) {
                failed(params, attempt, String.valueOf(e));
            }
        });
    }

    private void failed(final JobParams params, final int attempt, String reason) {
        LOG.w("Job " + params.getJob().getTag() + " failed: " + reason);
        // Attempts run from 0; when attempt 5 fails the job stops, so at most six runs happen.
        // Exponential delays before retries 1 to 5 are 5, 10, 20, 40 and 80 seconds; otherwise
        // each delay is 5 seconds.
        if (!params.isRetryable() || attempt >= JobParams.MAX_RETRIES) {
            finish(params);
            return;
        }
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                // Qualified because the Runnable's own run() would shadow the scheduler's run
                // method.
                JobScheduler.this.run(params, attempt + 1);
            }
        }, params.getRetryDelay(attempt + 1), TimeUnit.MILLISECONDS);
    }

    private void finish(JobParams params) {
        synchronized (active) {
            // After removal an equal unique job can be scheduled again.
            active.remove(params.getJob());
        }
    }
}
