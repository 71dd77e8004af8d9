/*
 * Adapts a Firebase Performance Trace to TraceWrapper. Each method forwards straight to the
 * wrapped trace, so the Trace's own call-order rules apply unchanged.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import com.google.firebase.perf.metrics.Trace;

/**
 * A trace reported to Firebase Performance.
 */
public class FirebaseTraceWrapper implements TraceWrapper {

    private final Trace mTrace;

    public FirebaseTraceWrapper(Trace trace) {
        mTrace = trace;
    }

    @Override
    public void start() {
        mTrace.start();
    }

    @Override
    public void stop() {
        mTrace.stop();
    }

    @Override
    public void incrementCounter(@NonNull String name, long value) {
        mTrace.incrementCounter(name, value);
    }

    @Override
    public void incrementCounter(@NonNull String name) {
        // The one-argument form adds one to the named counter.
        mTrace.incrementCounter(name);
    }
}
