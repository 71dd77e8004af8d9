package ru.pelraro.utils;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.MailApplication;

/**
 * The application's registry of services, keyed by class; a later registration replaces the earlier one.
 */
public class Locator {
    /**
     * Lookups may come from any thread; the map rejects null, so registering a null service
     * throws.
     */
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

    public static Locator from(Context context) {
        // Works only while the application class is MailApplication.
        return ((MailApplication) context.getApplicationContext()).getLocator();
    }

    /**
     * The service is not checked against the key; a mismatch fails at locate with a
     * ClassCastException.
     */
    public <T> void register(Class<T> key, Object service) {
        services.put(key, service);
    }

    /**
     * @throws IllegalStateException when nothing is registered under {@code key}
     */
    public <T> T locate(Class<T> key) {
        Object service = services.get(key);
        if (service == null) {
            throw new IllegalStateException("Nothing registered for " + key.getName());
        }
        return key.cast(service);
    }
}
