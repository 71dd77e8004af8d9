package ru.pelraro.mailapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobScheduler;
import ru.pelraro.utils.Locator;

/**
 * Receives the actions of {@link RemoteExecution} sent from outside the app and runs each through the job
 * scheduler as a {@link RemoteExecutionJob}.
 */
public class RemoteExecutionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver does no work itself; it only schedules.
        JobScheduler jobScheduler = Locator.from(context).locate(JobScheduler.class);
        // The job takes the received intent unchanged.
        jobScheduler.schedule(new JobParams.Builder(new RemoteExecutionJob(intent)).build());
    }
}
