/*
 * Hands each event to every logger added, after merging the reporter's current parameters into the
 * event's own.
 */
package ru.pelraro.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.analytics.EventLogger;

/**
 * Hands each event to every logger added, with the reporter's parameters.
 */
public class CompositeEventLogger implements EventLogger {
    private final Reporter reporter;
    /**
     * A copy-on-write list lets loggers be added while another thread is iterating over it for an
     * event, with no lock and no concurrent-modification failure.
     */
    private final List<EventLogger> loggers = new CopyOnWriteArrayList<EventLogger>();

    public CompositeEventLogger(Reporter reporter) {
        this.reporter = reporter;
    }

    public void addLogger(EventLogger logger) {
        loggers.add(logger);
    }

    /**
     * The reporter's parameters are read afresh for each event and put in first, so an event
     * parameter with the same key wins. For example, reporter {a=1, b=2} with event {b=3} gives
     * {a=1, b=3}, and the linked map keeps that key order.
     */
    private Map<String, String> withReporterParams(Map<String, String> params) {
        Map<String, String> all = new java.util.LinkedHashMap<String, String>(reporter.getParams());
        all.putAll(params);
        return all;
    }

    @Override
    public void logEvent(String name, Map<String, String> params) {
        // One merged map is built per event and shared by every logger.
        Map<String, String> all = withReporterParams(params);
        for (EventLogger logger : loggers) {
            logger.logEvent(name, all);
        }
    }

    @Override
    public void logRadarEvent(String name, Map<String, String> params) {
        Map<String, String> all = withReporterParams(params);
        for (EventLogger logger : loggers) {
            logger.logRadarEvent(name, all);
        }
    }
}
