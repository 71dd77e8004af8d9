package ru.pelraro.util;

import java.util.Map;

import ru.pelraro.analytics.EventLogger;
import ru.pelraro.util.log.Log;

/**
 * Stand-in base of the loggers whose analytics services (tracker, social, AppsFlyer, counters, stats, radar) are
 * not part of this build: each writes the events meant for its service to the app's log.
 */
public abstract class ServiceEventLogger implements EventLogger {
    /**
     * getClass() tags each subclass's lines with its own name.
     */
    private final Log log = Log.getLog(getClass());
    private final boolean radar;

    protected ServiceEventLogger(boolean radar) {
        // Decides which of the two event kinds is logged; the other kind is dropped.
        this.radar = radar;
    }

    @Override
    public void logEvent(String name, Map<String, String> params) {
        if (!radar) {
            log.d(name + " " + params);
        }
    }

    @Override
    public void logRadarEvent(String name, Map<String, String> params) {
        if (radar) {
            log.d(name + " " + params);
        }
    }
}
