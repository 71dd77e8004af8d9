// Stand-in for Firebase Performance Monitoring's Trace: keeps its times and counters, sends nothing.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {

    private final String name;
    private final Map<String, Long> counters = new HashMap<>();
    private long startMillis;
    private long stopMillis;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMillis = System.currentTimeMillis();
    }

    /**
     * stop() records a time even without start() or when called twice, whereas Firebase's Trace
     * ignores such calls.
     */
    public void stop() {
        stopMillis = System.currentTimeMillis();
    }

    public synchronized void incrementCounter(String counterName, long by) {
        Long value = counters.get(counterName);
        counters.put(counterName, (value == null ? 0 : value) + by);
    }

    public void incrementCounter(String counterName) {
        incrementCounter(counterName, 1);
    }
}
