/*
 * Adapts a future listener so subclasses receive only a non-null configuration, and only while
 * still registered. A null result is turned into an error, and a result that arrives after
 * unregister is turned into a cancellation.
 */
package ru.pelraro.config;

import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.content.Configuration;

public abstract class ConfigurationCallback implements ObservableFuture.Listener<Configuration> {

    /**
     * Starts true, and unregister is the only place that clears it.
     */
    private boolean mIsRegistered = true;

    public abstract void onConfigurationUpdated(Configuration configuration);

    @Override
    public final void onDone(Configuration configuration) {
        if (configuration == null) {
            onError(new LoadConfigurationException());
            return;
        }
        if (!mIsRegistered) {
            onCancelled();
            return;
        }
        onConfigurationUpdated(configuration);
    }

    public void unregister() {
        mIsRegistered = false;
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onCancelled() {
    }
}
