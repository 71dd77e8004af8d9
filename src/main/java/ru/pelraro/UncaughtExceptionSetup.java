/*
 * Installs a chained default uncaught exception handler. The log handler wraps the previous
 * default, and the analytics wrapper wraps that. The analytics layer is outermost and sees
 * exceptions first.
 */
package ru.pelraro;

import ru.pelraro.util.analytics.AnalyticsHolder;
import ru.pelraro.util.log.Log;

public class UncaughtExceptionSetup implements MailApplication.Initializer {

    @Override
    public void init(MailApplication app) {
        AnalyticsHolder analyticsHolder = AnalyticsHolder.get(app);
        Thread.UncaughtExceptionHandler handler =
                Log.createUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
        handler = analyticsHolder.wrap(handler);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
