package ru.pelraro;

import android.content.Context;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.SendAppStartCommand;

/**
 * Starts what analytics does once its loggers are in place: the app-start statistics.
 */
class AnalyticsBootstrap {
    private final Context context;

    private AnalyticsBootstrap(Context context) {
        this.context = context;
    }

    static AnalyticsBootstrap get(Context context) {
        // Keeps the application context, so a bootstrap made from an activity never holds on to
        // that activity.
        return new AnalyticsBootstrap(context.getApplicationContext());
    }

    void start() {
        new SendAppStartCommand(context, null).execute(ArbiterFactory.getInstance(context));
    }
}
