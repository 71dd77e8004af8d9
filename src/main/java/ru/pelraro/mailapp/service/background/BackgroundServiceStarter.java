/*
 * Starts a service intent in one of three ways and reports completion through an optional
 * ServiceCallback. With direct start it calls startService and reports at once. Otherwise it binds
 * with BIND_AUTO_CREATE, and BoundServiceConnection reports once the service has handled the
 * intent. If binding throws ReceiverCallNotAllowedException, which Android raises for a receiver
 * context, the intent is scheduled as a unique StartServiceJob and the callback is reported
 * immediately.
 */
package ru.pelraro.mailapp.service.background;

import android.content.Context;
import android.content.Intent;
import android.content.ReceiverCallNotAllowedException;
import android.support.annotation.Nullable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobScheduler;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "BackgroundServiceStarter")
public class BackgroundServiceStarter {

    private static final Log log = Log.getLog(BackgroundServiceStarter.class);
    private final boolean startDirectly;

    public BackgroundServiceStarter(boolean startDirectly) {
        this.startDirectly = startDirectly;
    }

    public void start(Context context, Intent intent) {
        // A null callback is allowed, because notifyCallback skips it.
        startWithCallback(context, intent, null);
    }


    public void startWithCallback(Context context, Intent intent, ServiceCallback callback) {
        if (startDirectly) {
            startService(context, intent, callback);
        } else {
            try {
                // No callback is fired on this path. BoundServiceConnection fires it later, when
                // the service finishes, disconnects or its binding dies.
                bindServiceOrFallback(context, intent, callback);
            } catch (ReceiverCallNotAllowedException e) {
                log.w("Unable to bind service from broadcast receiver", e);
                startAsJob(context, intent, callback);
            }
        }
    }

    private void bindServiceOrFallback(Context context, Intent intent, ServiceCallback callback) throws ReceiverCallNotAllowedException {
        context.bindService(intent, new BoundServiceConnection(context, intent, callback), Context.BIND_AUTO_CREATE);
    }

    private void startAsJob(Context context, Intent intent, ServiceCallback callback) {
        final JobScheduler jobScheduler = Locator.from(context).locate(JobScheduler.class);
        // The callback fires as soon as the job is scheduled, not when the service later runs.
        JobParams jobParams = new JobParams.Builder(new StartServiceJob(intent)).setUnique().build();
        jobScheduler.schedule(jobParams);
        notifyCallback(callback);
    }

    private void startService(Context context, Intent intent, ServiceCallback callback) {
        context.startService(intent);
        notifyCallback(callback);
    }

    private void notifyCallback(@Nullable ServiceCallback callback) {
        if (callback != null) {
            callback.onFinished();
        }
    }
}
