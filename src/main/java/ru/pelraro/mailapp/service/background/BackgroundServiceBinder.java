package ru.pelraro.mailapp.service.background;

import android.content.Intent;
import android.os.Binder;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binder of a {@link BackgroundService}: a bound caller hands it an intent, the service handles that intent
 * as if started with it, and the caller's callback is told once the service has handled it.
 */
public class BackgroundServiceBinder extends Binder {

    private final BackgroundService service;
    private final List<Pair<Intent, ServiceCallback>> waiting = new ArrayList<>();

    public BackgroundServiceBinder(BackgroundService service) {
        this.service = service;
    }

    /**
     * Each call both registers the callback and starts handling the intent.
     */
    public void registerCallback(Intent intent, ServiceCallback callback) {
        synchronized (waiting) {
            // The entry is added before the start, so handling that finishes during onStartCommand
            // still finds the callback.
            waiting.add(new Pair<>(intent, callback));
        }
        // Flags and start id are both 0 for a bound caller's intent.
        service.onStartCommand(intent, 0, 0);
    }

    /**
     * Called when the service has handled an intent; every callback registered with that exact
     * instance is told once, then dropped.
     */
    public void onIntentHandled(@Nullable Intent intent) {
        List<ServiceCallback> finished = new ArrayList<>();
        synchronized (waiting) {
            for (Iterator<Pair<Intent, ServiceCallback>> it = waiting.iterator(); it.hasNext(); ) {
                Pair<Intent, ServiceCallback> entry = it.next();
                // Matching is by identity, so an equal but distinct Intent never matches, and null
                // matches only entries registered with null.
                if (entry.first == intent) {
                    finished.add(entry.second);
                    it.remove();
                }
            }
        }
        // Callbacks run after the lock is released, so a callback that registers again or blocks
        // does not hold the list.
        for (ServiceCallback callback : finished) {
            callback.onFinished();
        }
    }
}
