package ru.pelraro.util;

import android.content.Context;

/**
 * Stand-in: the events for the AppsFlyer analytics service go to the app's log (see {@link ServiceEventLogger}).
 */
public class AppsFlyerEventLogger extends ServiceEventLogger {

    public AppsFlyerEventLogger(Context context) {
        // false: ordinary events are written to the log; radar events are dropped.
        super(false);
    }
}
