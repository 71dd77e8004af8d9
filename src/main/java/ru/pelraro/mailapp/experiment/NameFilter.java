/*
 * Compares the stored name with Build.MANUFACTURER ignoring case, so any mix of upper and lower
 * case matches.
 */
package ru.pelraro.mailapp.experiment;

import android.os.Build;

/**
 * Accepts devices of the named manufacturer.
 */
class NameFilter implements ExperimentFilter {

    private final String name;

    public NameFilter(String name) {
        this.name = name;
    }

    @Override
    public boolean accept() {
        return name.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
