package ru.pelraro.util;

import com.flurry.android.FlurryAgent;

import java.util.Map;

import ru.pelraro.analytics.EventLogger;

/**
 * Hands events to Flurry; radar events are not Flurry's.
 */
public class FlurryEventLogger implements EventLogger {

    @Override
    public void logEvent(String name, Map<String, String> params) {
        // The params go to Flurry unchanged.
        FlurryAgent.logEvent(name, params);
    }

    @Override
    public void logRadarEvent(String name, Map<String, String> params) {
    }
}
