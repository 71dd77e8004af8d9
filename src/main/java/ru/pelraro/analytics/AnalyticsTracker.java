/*
 * Forwards an event name and its parameters to whichever EventLogger the locator yields at call
 * time; the tracker holds no logger, so each call looks one up again.
 */
package ru.pelraro.analytics;

import android.content.Context;

import java.util.Map;

import ru.pelraro.utils.Locator;

/**
 * Sends an analytics event to the application's current {@link EventLogger}.
 */
public class AnalyticsTracker {
    private final Locator locator;

    private AnalyticsTracker(Locator locator) {
        this.locator = locator;
    }

    public static AnalyticsTracker getInstance(Context context) {
        return new AnalyticsTracker(Locator.from(context));
    }

    public void trackEvent(String name, Map<String, String> params) {
        locator.locate(EventLogger.class).logEvent(name, params);
    }
}
