/*
 * Schedules a SyncCancelledTransactionsJob once per init call. The job is marked retryable, uses
 * exponential retry and has a timeout, and goes to the JobScheduler found through Locator.from on
 * the result of com.facebook.e.f().
 */
package ru.pelraro;

import ru.pelraro.sync.SyncCancelledTransactionsJob;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobScheduler;
import ru.pelraro.utils.Locator;

public class SyncJobScheduler implements MailApplication.Initializer {

    @Override
    public void init(MailApplication application) {
        JobScheduler jobScheduler = Locator.from(com.facebook.e.f()).locate(JobScheduler.class);
        JobParams syncCancelledTransactions = new JobParams.Builder(new SyncCancelledTransactionsJob())
                .setRetryable()
                .setRetryStrategy(JobParams.RetryStrategy.EXPONENTIAL)
                .setTimeout()
                .build();
        jobScheduler.schedule(syncCancelledTransactions);
    }
}
