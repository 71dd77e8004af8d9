/*
 * Chooses a task by the distance between ConnectionQuality ordinals. execute reads the current
 * bandwidth quality, treats UNKNOWN as GOOD, and runs the task whose quality is nearest. A failure
 * of the chosen task is logged and gives null.
 */
package ru.pelraro;

import android.content.Context;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.pelraro.util.log.Log;

/**
 * Runs the one of its tasks that suits the current connection quality: the task added for that quality, or else
 * the one added for the nearest quality; an unknown quality counts as good.
 */
public class ConnectionLoader<T> {

    private static final Log LOG = Log.getLog(ConnectionLoader.class);

    private final Map<ConnectionQuality, Callable<? extends T>> tasks;

    private ConnectionLoader(Map<ConnectionQuality, Callable<? extends T>> tasks) {
        this.tasks = tasks;
    }

    public T execute() {
        ConnectionQuality current = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
        // Distance is measured on enum declaration order, so UNKNOWN is swapped for GOOD before
        // measuring.
        int wanted = current == ConnectionQuality.UNKNOWN ? ConnectionQuality.GOOD.ordinal() : current.ordinal();
        Callable<? extends T> chosen = null;
        int distance = Integer.MAX_VALUE;
        for (Map.Entry<ConnectionQuality, Callable<? extends T>> entry : tasks.entrySet()) {
            // Strict less-than keeps the first-added task on a tie; for example, with wanted 2 and
            // tasks at 1 and then 3, both are at distance 1, and the task at 1 runs.
            if (Math.abs(entry.getKey().ordinal() - wanted) < distance) {
                distance = Math.abs(entry.getKey().ordinal() - wanted);
                chosen = entry.getValue();
            }
        }
        try {
            // With no tasks, execute returns null without calling anything.
            return chosen == null ? null : chosen.call();
        } catch (Exception e) {
            LOG.e("Connection task failed", e);
            return null;
        }
    }

    public static class Builder<T> {
        private final Map<ConnectionQuality, Callable<? extends T>> tasks = new LinkedHashMap<>();

        public Builder(Context context) {
        }

        public Builder<T> addTask(ConnectionQuality quality, Callable<? extends T> task) {
            // A second task for the same quality replaces the first but keeps the first one's
            // insertion position.
            tasks.put(quality, task);
            return this;
        }

        public ConnectionLoader<T> build() {
            // The map is passed rather than copied, so an addTask call after build changes the
            // built loader's tasks.
            return new ConnectionLoader<>(tasks);
        }
    }
}
