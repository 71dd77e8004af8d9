package ru.pelraro.util;

import android.content.Context;

/**
 * Stand-in: the events for the Counters analytics service go to the app's log (see {@link ServiceEventLogger}).
 */
public class CountersEventLogger extends ServiceEventLogger {

    public CountersEventLogger(Context context) {
        // false: ordinary events are written to the log; radar events are dropped.
        super(false);
    }
}
