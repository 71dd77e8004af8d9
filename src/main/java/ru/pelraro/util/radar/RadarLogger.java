package ru.pelraro.util.radar;

import android.content.Context;

import ru.pelraro.util.ServiceEventLogger;

/**
 * Stand-in: the radar statistics events go to the app's log (see {@link ServiceEventLogger}).
 */
public class RadarLogger extends ServiceEventLogger {

    /**
     * Always passes true; the context is not used.
     */
    public RadarLogger(Context context) {
        super(true);
    }
}
