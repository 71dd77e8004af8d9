/*
 * Reads the image loading policy from SharedPreferences and watches that one key. The preference
 * listener is registered when the first listener is added and unregistered when the last is
 * removed. A change of the key calls onResume on each listener when the policy is ALWAYS, and
 * onPause otherwise.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Image loading by the policy kept in the preferences: always, or only when the user asks.
 * A change of the policy resumes or pauses loading for the listeners.
 */
public class ImageLoaderModeManagerImpl implements ImageLoaderModeManager {

    /**
     * Preference key whose value is the name of a LoadingPolicyFactory constant.
     */
    static final String PREF_LOADING_POLICY = "images_loading_policy";

    private final SharedPreferences preferences;
    private final Set<Listener> listeners = new LinkedHashSet<>();
    /**
     * Held in a field because SharedPreferences keeps its change listeners weakly, and
     * unregistering needs the same instance.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener policyListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if (PREF_LOADING_POLICY.equals(key)) {
                        boolean loading = areImagesCached();
                        // Iterates over a copy, so a listener may add or remove itself during the
                        // callback without a ConcurrentModificationException.
                        for (Listener listener : new LinkedHashSet<>(listeners)) {
                            if (loading) {
                                listener.onResume();
                            } else {
                                listener.onPause();
                            }
                        }
                    }
                }
            };

    public ImageLoaderModeManagerImpl(SharedPreferences preferences, Context context) {
        this.preferences = preferences;
    }

    @Override
    public boolean areImagesCached() {
        // True only for ALWAYS; ON_REQUEST gives false.
        return LoadingPolicyFactory.from(preferences) == LoadingPolicyFactory.ALWAYS;
    }

    @Override
    public void addListener(Listener listener) {
        // Registers only on the first distinct listener; adding a listener already in the set
        // returns false and changes nothing.
        if (listeners.add(listener) && listeners.size() == 1) {
            preferences.registerOnSharedPreferenceChangeListener(policyListener);
        }
    }

    @Override
    public void removeListener(Listener listener) {
        // Unregisters once the set becomes empty; removing a listener that is not in the set does
        // nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            preferences.unregisterOnSharedPreferenceChangeListener(policyListener);
        }
    }

    /**
     * The image loading policies a user can choose; ALWAYS unless another is set.
     */
    public enum LoadingPolicyFactory {
        ALWAYS, ON_REQUEST;

        public static LoadingPolicyFactory from(SharedPreferences preferences) {
            // ALWAYS when no value is stored; a stored string that names no constant makes valueOf
            // throw IllegalArgumentException.
            return valueOf(preferences.getString(PREF_LOADING_POLICY, ALWAYS.name()));
        }
    }
}
