/*
 * Persists one flag in private preferences: isReady reads it and is false until acceptance.
 * onPrivacyPolicyAccepted sets the flag and then calls every listener synchronously on the calling
 * thread.
 */
package ru.pelraro;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Closed until the user accepts the privacy policy; remembers that it was opened and tells its listeners.
 */
public class ConfigurationReadyGate {

    public interface Listener {
        void onOpened();
    }

    private final SharedPreferences preferences;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public ConfigurationReadyGate(Context context) {
        preferences = context.getSharedPreferences("configuration_ready_gate", Context.MODE_PRIVATE);
    }

    public boolean isReady() {
        return preferences.getBoolean("privacy_policy_accepted", false);
    }

    public void onPrivacyPolicyAccepted() {
        // apply writes to disk asynchronously, but the in-memory preferences already return true,
        // so a listener calling isReady sees the gate open.
        preferences.edit().putBoolean("privacy_policy_accepted", true).apply();
        // Listeners are told on every call, even when the flag was already set.
        for (Listener listener : listeners) {
            listener.onOpened();
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
