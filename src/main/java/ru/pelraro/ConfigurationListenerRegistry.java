/*
 * Two copy-on-write lists of waiters, so adding or removing one while notifyListeners iterates
 * does not disturb the pass. notifyListeners first hands the holder to each Listener. Then, for
 * each Callback, it observes the holder's configuration load on the main thread, turning an update
 * into onReady and an error or a cancellation into onFailed.
 */
package ru.pelraro;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.mailbox.cmd.MainThreadExecutors;
import ru.pelraro.mailbox.content.Configuration;

/**
 * Those waiting for the configuration: a Listener is handed the holder as soon as it exists, a Callback learns
 * whether the holder's configuration load ended ready or failed.
 */
public class ConfigurationListenerRegistry {

    public interface Listener {
        void onConfigurationAvailable(MailApplication app, ConfigurationHolder configHolder);
    }

    public interface Callback {
        void onReady();

        void onFailed();
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Callbacks are reached only through notifyListeners; one added after that call hears nothing
     * until notifyListeners runs again.
     */
    public void addListener(Callback callback) {
        callbacks.add(callback);
    }

    public void removeListener(Callback callback) {
        callbacks.remove(callback);
    }

    public void notifyListeners(MailApplication app, ConfigurationHolder holder) {
        for (Listener listener : listeners) {
            listener.onConfigurationAvailable(app, holder);
        }
        for (final Callback callback : callbacks) {
            // getConfigurationCommand is called once per callback, and each callback gets its own
            // observer; with no callbacks, the load is never requested here.
            holder.getConfigurationCommand().observe(MainThreadExecutors.getMainThreadExecutor(), new ConfigurationCallback() {
                @Override
                public void onConfigurationUpdated(Configuration configuration) {
                    callback.onReady();
                }

                @Override
                public void onError(Exception e) {
                    callback.onFailed();
                }

                @Override
                public void onCancelled() {
                    callback.onFailed();
                }
            });
        }
    }
}
