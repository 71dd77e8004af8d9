/*
 * Measures one span with SystemClock.elapsedRealtime between start and stop, collects named
 * counters meanwhile, and on stop sends a single MyTracker event with the matching duration range
 * and every counter as a string parameter. stop and incrementCounter synchronize on the trace.
 */
package ru.pelraro.mailbox.content;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.my.tracker.MyTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * A trace reported to myTracker as one event when it stops: the duration as its range of the
 * sequence ("0.25-0.50" seconds) and the counters as parameters.
 */
public class MyTrackerTrace implements TraceWrapper {

    private final String mEventName;
    private final RangeSequenceCalculator mSequenceCalculator;
    private final Map<String, Long> mCounters = new HashMap<>();
    /**
     * -1 marks a trace not started; stop does not reset it, so a second stop reports again with
     * the longer span.
     */
    private long mStartMillis = -1;

    public MyTrackerTrace(String eventName, RangeSequenceCalculator sequenceCalculator) {
        mEventName = eventName;
        mSequenceCalculator = sequenceCalculator;
    }

    @Override
    public void start() {
        mStartMillis = SystemClock.elapsedRealtime();
    }

    /**
     * A trace that was never started reports nothing.
     */
    @Override
    public synchronized void stop() {
        if (mStartMillis < 0) {
            return;
        }
        double duration = SystemClock.elapsedRealtime() - mStartMillis;
        Map<String, String> params = new HashMap<>();
        for (RangeSequenceCalculator.Range range : mSequenceCalculator.getRangeSequence()) {
            // Picks the first range with x1 <= elapsed milliseconds < x2; when none matches, the
            // event carries no range parameter.
            if (duration >= range.x1 && duration < range.x2) {
                params.put("range", range.toAnalyticsString());
                break;
            }
        }
        // Counters go in after the range, so a counter named range replaces it.
        for (Map.Entry<String, Long> counter : mCounters.entrySet()) {
            params.put(counter.getKey(), String.valueOf(counter.getValue()));
        }
        MyTracker.trackEvent(mEventName, params);
    }

    @Override
    public synchronized void incrementCounter(@NonNull String name, long value) {
        Long current = mCounters.get(name);
        // A missing name starts at 0; e.g. adding 3 and then 1 to one name reports "4".
        mCounters.put(name, (current == null ? 0 : current) + value);
    }

    @Override
    public void incrementCounter(@NonNull String name) {
        incrementCounter(name, 1);
    }
}
