package ru.pelraro;

import android.content.Context;
import android.os.Build;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows the current signals through the indicators attached to it, while enabled; the last ones it got while
 * disabled show once it is enabled.
 */
public class SignalIndicatorManager {

    public enum SignalIndicatorNotifier {
        COMPOSITE
    }

    public interface Indicator {
        void show(Map<String, String> signals);

        void hide();
    }

    private final Map<SignalIndicatorNotifier, Indicator> indicators =
            new EnumMap<SignalIndicatorNotifier, Indicator>(SignalIndicatorNotifier.class);
    /**
     * Written only under the lock; volatile lets unsynchronized reads see the latest value.
     */
    private volatile boolean enabled;
    /**
     * Kept even while disabled, so that enabling shows them.
     */
    private Map<String, String> lastSignals;

    public SignalIndicatorManager(Context context) {
    }

    /**
     * The indicators post to a notification channel of their own, which Android has from 8.0 on.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public synchronized void attachNotifier(SignalIndicatorNotifier kind, Indicator indicator) {
        // One indicator per kind; attaching again replaces it. A newly attached one shows nothing
        // until the next show or enable.
        indicators.put(kind, indicator);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling hides every indicator at once.
        if (!enabled) {
            for (Indicator indicator : indicators.values()) {
                indicator.hide();
            }
        } else if (lastSignals != null) {
            // Replays the last signals received, even those that came while disabled.
            show(lastSignals);
        }
    }

    public synchronized void show(Map<String, String> signals) {
        lastSignals = signals;
        if (enabled) {
            for (Indicator indicator : indicators.values()) {
                indicator.show(signals);
            }
        }
    }
}
