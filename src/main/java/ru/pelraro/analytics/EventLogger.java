package ru.pelraro.analytics;

import java.util.Map;

/**
 * Where analytics events go: the cache before the configuration is ready, then the composite of the loggers.
 */
public interface EventLogger {
    void logEvent(String name, Map<String, String> params);

    /**
     * Radar events have their own entry point, apart from ordinary events.
     */
    void logRadarEvent(String name, Map<String, String> params);
}
