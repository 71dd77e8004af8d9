// Stand-in for the Flurry analytics SDK (no registry serves it): it records what it is given and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static String apiKey;
    private static float latitude;
    private static float longitude;

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void setLocation(float lat, float lon) {
        latitude = lat;
        longitude = lon;
    }

    public static void logEvent(String name, Map<String, String> params) {
        events.add(name + params);
    }

    /**
     * Flurry has no such method; this returns a copy.
     */
    public static List<String> getLoggedEvents() {
        return new ArrayList<String>(events);
    }
}
