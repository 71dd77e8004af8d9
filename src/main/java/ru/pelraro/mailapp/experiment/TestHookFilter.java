/*
 * Wraps an experiment filter so that tests can force its answer through default shared
 * preferences. The policy is read once, in the constructor. When the key force_filter_accept is
 * present, its boolean value forces accept or deny; without the key, accept defers to the
 * delegate.
 */
package ru.pelraro.mailapp.experiment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class TestHookFilter implements ExperimentFilter {

    private final ForcePolicy policy;
    private final ExperimentFilter delegate;

    private enum ForcePolicy {
        FORCE_DENY,
        FORCE_ACCEPT,
        DO_NOT_FORCE
    }

    public TestHookFilter(Context context, ExperimentFilter delegate) {
        this.delegate = delegate;
        this.policy = resolvePolicy(context);
    }

    private ForcePolicy resolvePolicy(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if ("release".equals("mailUiTest") || preferences.contains("force_filter_accept")) {
            // With a default of false, the forced policy is deny unless the stored value is true.
            return preferences.getBoolean("force_filter_accept", false) ? ForcePolicy.FORCE_ACCEPT : ForcePolicy.FORCE_DENY;
        }
        return ForcePolicy.DO_NOT_FORCE;
    }

    @Override
    public boolean accept() {
        switch (policy) {
            case FORCE_ACCEPT:
                return true;
            case FORCE_DENY:
                return false;
            default:
                return delegate.accept();
        }
    }
}
