/*
 * Hands out performance traces for named app flows such as migration, pull to refresh, search,
 * sending, login and opening mail from a push. When the configuration enables Firebase
 * Performance, a getter returns a combined trace that drives a Firebase trace and a MyTracker
 * trace together; otherwise it returns one shared no-op trace. Running pairs are registered by
 * flow name in a concurrent map. Repeated getters for a flow therefore share one pair until stop()
 * removes it, and the next getter creates a fresh pair. Each flow has its own
 * RangeSequenceCalculator, which is handed to its MyTracker trace.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.google.firebase.perf.FirebasePerformance;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.mailbox.content.FirebaseTraceWrapper;
import ru.pelraro.mailbox.content.MyTrackerTrace;
import ru.pelraro.mailbox.content.RangeSequenceCalculator;
import ru.pelraro.mailbox.content.TraceWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "PerformanceMonitor")
public class PerformanceMonitor {
    private static final Log log = Log.getLog(PerformanceMonitor.class);
    /**
     * Read on every getter call, so toggling Firebase Performance in the configuration affects
     * only traces obtained afterwards.
     */
    private final ConfigurationHolder appComponent;
    /**
     * Maps a flow name to its running Firebase and MyTracker pair. Entries are added by
     * createCombinedTrace and removed by CombinedTrace.stop().
     */
    private final ConcurrentHashMap<String, Collection<TraceWrapper>> activeTraces;
    /**
     * There is one calculator per flow, and each lives as long as this monitor. A flow's MyTracker
     * traces share that calculator across every pair created for it.
     */
    private final RangeSequenceCalculator migrationSequence = new RangeSequenceCalculator();
    private final RangeSequenceCalculator newMessageSequence = new RangeSequenceCalculator();
    private final RangeSequenceCalculator configLoadingSequence = new RangeSequenceCalculator();
    private final RangeSequenceCalculator pullToRefreshSequence = new RangeSequenceCalculator();
    private final RangeSequenceCalculator searchLocalSequence = new RangeSequenceCalculator();
    private final RangeSequenceCalculator searchServerSequence = new RangeSequenceCalculator();
    private final RangeSequenceCalculator sendMessageSequence = new RangeSequenceCalculator();
    private final RangeSequenceCalculator registerAccountSequence = new RangeSequenceCalculator();
    private final RangeSequenceCalculator loginAccountSequence = new RangeSequenceCalculator();
    private final RangeSequenceCalculator openMailByPushSequence = new RangeSequenceCalculator();
    private final RangeSequenceCalculator permissionsSequence = new RangeSequenceCalculator();
    private final RangeSequenceCalculator renderHtmlSequence = new RangeSequenceCalculator();
    private final RangeSequenceCalculator loadContentSequence = new RangeSequenceCalculator();
    /**
     * Reused buffer for building MyTracker trace names; it is cleared before each use.
     */
    private final StringBuilder traceNameBuilder = new StringBuilder();
    private final TraceKey migrationTrace = new TraceKey("migration", migrationSequence);
    private final TraceKey newMessageTrace = new TraceKey("new_message", newMessageSequence);
    private final TraceKey configLoadingTrace = new TraceKey("config_loading", configLoadingSequence);
    private final TraceKey pullToRefreshTrace = new TraceKey("pull_to_refresh", pullToRefreshSequence);
    private final TraceKey searchLocalTrace = new TraceKey("search_local", searchLocalSequence);
    private final TraceKey searchServerTrace = new TraceKey("search_server", searchServerSequence);
    private final TraceKey registerAccountTrace = new TraceKey("register_account", registerAccountSequence);
    private final TraceKey sendMessageTrace = new TraceKey("send_message", sendMessageSequence);
    private final TraceKey loginAccountTrace = new TraceKey("login_account", loginAccountSequence);
    private final TraceKey openMailByPushTrace = new TraceKey("open_mail_by_push", openMailByPushSequence);
    private final TraceKey permissionsAndWelcomeTrace = new TraceKey("permissions_and_welcome", permissionsSequence);
    /**
     * The two open-mail-by-push sub-step flows get their own names and calculators, so they are
     * tracked apart from openMailByPushTrace.
     */
    private final TraceKey renderHtmlTrace = new TraceKey("open_mail_by_push__render_html", renderHtmlSequence);
    private final TraceKey loadContentTrace = new TraceKey("open_mail_by_push__load_message_content", loadContentSequence);

    /**
     * A single instance is returned for every flow while Firebase Performance is unavailable, so
     * starting or stopping it has no effect anywhere.
     */
    private final TraceWrapper noOpTrace = new NoOpTrace();

    public PerformanceMonitor(Context context) {
        appComponent = Locator.from(context).locate(ConfigurationHolder.class);
        activeTraces = new ConcurrentHashMap<>();
    }

    public static PerformanceMonitor getInstance(Context context) {
        // Returns the instance registered with the Locator instead of constructing a new monitor.
        return Locator.from(context).locate(PerformanceMonitor.class);
    }

    public final TraceWrapper getConfigLoadingTrace() {
        return selectTrace(configLoadingTrace);
    }

    public final TraceWrapper getMigrationTrace() {
        return selectTrace(migrationTrace);
    }

    public final TraceWrapper getNewMessageTrace() {
        return selectTrace(newMessageTrace);
    }

    @NonNull
    private TraceWrapper selectTrace(TraceKey traceKey) {
        if (appComponent.getConfiguration().isFirebasePerformanceAvailable()) {
            return createCombinedTrace(traceKey);
        } else {
            return noOpTrace;
        }
    }

    private TraceWrapper createCombinedTrace(TraceKey traceKey) {
        ConcurrentLinkedQueue<TraceWrapper> traces = new ConcurrentLinkedQueue<>();
        // putIfAbsent returns null only for the call that registered the new queue. That call
        // alone creates the Firebase and MyTracker traces and fills the queue; later calls get the
        // queue already in the map.
        Collection<TraceWrapper> runningTraces = activeTraces.putIfAbsent(traceKey.name, traces);
        if (runningTraces == null) {
            TraceWrapper firebaseTrace = createFirebaseTrace(traceKey);
            TraceWrapper myTrackerTrace = createMyTrackerTrace(traceKey);
            traces.addAll(Arrays.asList(firebaseTrace, myTrackerTrace));
        }
        // The returned trace wraps whichever queue is now registered under the name. For example,
        // two getPullToRefreshTrace calls before any stop give two CombinedTrace objects over the
        // same pair, so stop() on either stops both.
        return new CombinedTrace(new Pair<>(traceKey.name, runningTraces == null ? traces : runningTraces), activeTraces);
    }

    @NonNull
    private TraceWrapper createMyTrackerTrace(TraceKey traceKey) {
        traceNameBuilder.setLength(0);
        // For the pull-to-refresh flow this builds "Tracepull_to_refreshComplete_Event".
        String myTrackerTraceName = traceNameBuilder.append("Trace").append(traceKey.name).append(
                "Complete_Event").toString();
        return new MyTrackerTrace(myTrackerTraceName, traceKey.sequenceCalculator);
    }

    @NonNull
    private TraceWrapper createFirebaseTrace(TraceKey traceKey) {
        // The Firebase trace is named with the raw flow name, without the MyTracker prefix and
        // suffix.
        return new FirebaseTraceWrapper(FirebasePerformance.getInstance().newTrace(traceKey.name));
    }

    public final TraceWrapper getPullToRefreshTrace() {
        return selectTrace(pullToRefreshTrace);
    }

    public final TraceWrapper getSearchLocalTrace() {
        return selectTrace(searchLocalTrace);
    }

    public final TraceWrapper getSearchServerTrace() {
        return selectTrace(searchServerTrace);
    }

    public final TraceWrapper getSendMessageTrace() {
        return selectTrace(sendMessageTrace);
    }

    public final TraceWrapper getRegisterAccountTrace() {
        return selectTrace(registerAccountTrace);
    }

    public final TraceWrapper getLoginAccountTrace() {
        return selectTrace(loginAccountTrace);
    }

    public final TraceWrapper getOpenMailByPushTrace() {
        return selectTrace(openMailByPushTrace);
    }

    public final TraceWrapper getPermissionsAndWelcomeTrace() {
        return selectTrace(permissionsAndWelcomeTrace);
    }

    public final TraceWrapper getLoadContentTrace() {
        return selectTrace(loadContentTrace);
    }

    public final TraceWrapper getRenderHtmlTrace() {
        return selectTrace(renderHtmlTrace);
    }

    /**
     * Pairs a flow name with its sequence calculator. Equality and hash use only the name, and
     * toString returns the name.
     */
    private static class TraceKey {
        private final String name;
        private final RangeSequenceCalculator sequenceCalculator;

        private TraceKey(String name, RangeSequenceCalculator sequenceCalculator) {
            this.name = name;
            this.sequenceCalculator = sequenceCalculator;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof TraceKey)) {
                return false;
            }

            TraceKey traceKey = (TraceKey) o;

            return name != null ? name.equals(traceKey.name) : traceKey.name == null;

        }

        @Override
        public int hashCode() {
            return name != null ? name.hashCode() : 0;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Holds its flow's name and the queue captured at creation, plus the shared registry. start()
     * uses the captured queue, while stop() and the counters look up the name in the registry, so
     * after a stop they act on whatever pair is registered then.
     */
    private static class CombinedTrace implements TraceWrapper {
        private final Pair<String, Collection<TraceWrapper>> nameAndTraces;
        private final Map<String, Collection<TraceWrapper>> tracesByName;

        public CombinedTrace(Pair<String, Collection<TraceWrapper>> traces, Map<String, Collection<TraceWrapper>> traceWrapperByName) {
            tracesByName = traceWrapperByName;
            nameAndTraces = traces;
        }

        @Override
        public void start() {
            // Starts every trace in the captured queue, even if that queue has since been removed
            // from the registry.
            for (TraceWrapper traceWrapper : nameAndTraces.second) {
                traceWrapper.start();
            }
        }

        @Override
        public void stop() {
            // If nothing is registered under the name, for example after an earlier stop, this
            // call does nothing.
            Collection<TraceWrapper> runningTraces = tracesByName.get(nameAndTraces.first);
            if (runningTraces != null) {
                Iterator<TraceWrapper> it = runningTraces.iterator();
                while (it.hasNext()) {
                    TraceWrapper next = it.next();
                    next.stop();
                    // Each trace is removed right after it is stopped, so the queue ends empty
                    // even if another holder still refers to it.
                    it.remove();
                }
                // Dropping the name lets the next getter register and create a fresh pair.
                tracesByName.remove(nameAndTraces.first);
            }
        }

        @Override
        public void incrementCounter(@NonNull String metricName, long value) {
            // Counter updates go to the currently registered pair and are dropped when none is
            // running.
            Collection<TraceWrapper> runningTraces = tracesByName.get(nameAndTraces.first);
            if (runningTraces != null) {
                for (TraceWrapper trace : runningTraces) {
                    trace.incrementCounter(metricName, value);
                }
            }
        }

        @Override
        public void incrementCounter(@NonNull String metricName) {
            Collection<TraceWrapper> runningTraces = tracesByName.get(nameAndTraces.first);
            if (runningTraces != null) {
                for (TraceWrapper trace : runningTraces) {
                    trace.incrementCounter(metricName);
                }
            }
        }
    }

    /**
     * Trace with no effect for any call, used when Firebase Performance is unavailable.
     */
    private static final class NoOpTrace implements TraceWrapper {

        @Override
        public void start() {

        }

        @Override
        public void stop() {

        }

        @Override
        public void incrementCounter(@NonNull String name, long value) {

        }

        @Override
        public void incrementCounter(@NonNull String name) {

        }
    }
}
