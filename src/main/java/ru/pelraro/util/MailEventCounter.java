/*
 * Registers events in a sparse array under increasing ids and returns them by id. The shared
 * instance is the one the Locator holds for EventCounter.
 */
package ru.pelraro.util;

import android.content.Context;
import android.util.SparseArray;

import ru.pelraro.utils.Locator;

public class MailEventCounter implements EventCounter {
    private final SparseArray<Object> events = new SparseArray<Object>();
    private int lastId;

    public static MailEventCounter from(Context context) {
        return (MailEventCounter) Locator.from(context).locate(EventCounter.class);
    }

    @Override
    public synchronized int register(Object event) {
        // Pre-increment makes the first id 1, so 0 never names an event.
        events.put(++lastId, event);
        return lastId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T> T get(int id) {
        // An unknown id gives null, and a wrong T fails only at the caller's assignment.
        return (T) events.get(id);
    }
}
