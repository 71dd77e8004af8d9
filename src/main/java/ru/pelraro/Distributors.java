/*
 * Static holder of the install distributor. The getters read the stored id and name from the
 * "distributors" preferences and fall back to the in-memory values set by the setters, which are
 * volatile so every thread sees them. clear empties only the preferences, so afterwards the
 * in-memory values become the answer.
 */
package ru.pelraro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The distributor the app was installed from: stored by the installer, kept in memory after start.
 */
public final class Distributors {
    private static final String PREFS = "distributors";
    private static final String ID = "distributor_id";
    private static final String NAME = "distributor_name";

    private static volatile String distributorId;
    private static volatile String distributorName;

    private Distributors() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getDistributorId(Context context) {
        // A stored value wins over the in-memory one; with neither present, the result is null.
        return prefs(context).getString(ID, distributorId);
    }

    public static String getDistributorName(Context context) {
        return prefs(context).getString(NAME, distributorName);
    }

    public static void setDistributorId(String id) {
        distributorId = id;
    }

    public static void setDistributorName(String name) {
        distributorName = name;
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    /**
     * A distributor by its name.
     */
    public static final class Distributor {
        private final String name;

        private Distributor(String name) {
            this.name = name;
        }

        /**
         * Wraps any name, null included; toString returns it as given.
         */
        public static Distributor fromName(String name) {
            return new Distributor(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
