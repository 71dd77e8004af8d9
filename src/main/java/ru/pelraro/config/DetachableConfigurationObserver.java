/*
 * Delivers a configuration load outcome to a listener that can attach and detach, holding it only
 * weakly. A result or failure that arrives while no listener is attached is kept and handed to the
 * next listener on attach. After a configuration is delivered the observer unregisters, so later
 * results become cancellations.
 */
package ru.pelraro.config;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.Detachable;

public class DetachableConfigurationObserver extends ConfigurationCallback implements Detachable<ConfigurationListener> {
    private static final long serialVersionUID = 338360344483144916L;

    /**
     * Weak so this observer does not keep the listener alive; a listener that has been
     * garbage-collected counts as detached.
     */
    private transient WeakReference<ConfigurationListener> listenerRef;
    private transient Configuration pendingConfiguration;
    private transient boolean pendingFailure;

    @Override
    public void onConfigurationUpdated(Configuration configuration) {
        ConfigurationListener listener = getListener();
        if (listener != null) {
            listener.onConfigurationLoaded(configuration);
            unregister();
        } else {
            // Kept until attach. The observer stays registered in the meantime, so a newer result
            // overwrites this one.
            pendingConfiguration = configuration;
        }
    }

    @Override
    public void onDetach() {
        listenerRef = null;
    }

    @Override
    public void onAttach(ConfigurationListener listener) {
        // A pending configuration is delivered without storing the listener, because the observer
        // unregisters right after.
        if (pendingConfiguration != null) {
            listener.onConfigurationLoaded(pendingConfiguration);
            pendingConfiguration = null;
            unregister();
        } else {
            listenerRef = new WeakReference<>(listener);
            if (pendingFailure) {
                pendingFailure = false;
                listener.onLoadFailed();
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return getListener() == null;
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        notifyFailure();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        notifyFailure();
    }

    private void notifyFailure() {
        ConfigurationListener listener = getListener();
        if (listener != null) {
            listener.onLoadFailed();
        } else {
            pendingFailure = true;
        }
    }

    @Nullable
    private ConfigurationListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }
}
