/*
 * Holds events logged before the real loggers exist, in two insertion-ordered maps keyed by event
 * name: one for ordinary events and one for radar events. Readers take snapshot copies, and clear
 * empties both maps. Every method synchronizes on the instance, so logging threads and the reader
 * never interleave.
 */
package ru.pelraro.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.EventLogger;

/**
 * Keeps the events logged before the real loggers exist, until SendCachedLogsCommand hands them on.
 */
public class EventLoggerCache implements EventLogger {
    private final Map<String, Map<String, String>> events = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, Map<String, String>> radarEvents = new LinkedHashMap<String, Map<String, String>>();

    @Override
    public synchronized void logEvent(String name, Map<String, String> params) {
        // Events are keyed by name, so logging the same name twice keeps only the latest params,
        // at the position of the first insertion.
        events.put(name, params);
    }

    @Override
    public synchronized void logRadarEvent(String name, Map<String, String> params) {
        radarEvents.put(name, params);
    }

    public synchronized Map<String, Map<String, String>> getEvents() {
        // The copy is made under the lock, so the caller can iterate it while later events keep
        // arriving.
        return Collections.unmodifiableMap(new LinkedHashMap<String, Map<String, String>>(events));
    }

    public synchronized Map<String, Map<String, String>> getRadarEvents() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, Map<String, String>>(radarEvents));
    }

    public synchronized void clear() {
        events.clear();
        radarEvents.clear();
    }
}
