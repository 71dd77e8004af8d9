/*
 * Turns each event's string map into a Bundle of string extras and logs it to Firebase Analytics
 * under the same name. Radar events are ignored.
 */
package ru.pelraro.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import ru.pelraro.analytics.EventLogger;

/**
 * Hands events to Firebase Analytics as bundles; radar events are not Firebase's.
 */
public class FirebaseEventLogger implements EventLogger {
    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseEventLogger(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    @Override
    public void logEvent(String name, Map<String, String> params) {
        Bundle bundle = new Bundle();
        // Every param goes in as a string. An empty map yields an empty bundle, and a null map
        // throws a NullPointerException here.
        for (Map.Entry<String, String> param : params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        firebaseAnalytics.logEvent(name, bundle);
    }

    @Override
    public void logRadarEvent(String name, Map<String, String> params) {
    }
}
