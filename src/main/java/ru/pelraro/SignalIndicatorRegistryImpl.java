/*
 * Keeps a list of signal notifiers and one enabled flag in step. Enable starts every registered
 * notifier and disable stops each one. A notifier added while enabled starts at once. All four
 * typed add methods go through one synchronized add, so registering a notifier and switching the
 * state never interleave.
 */
package ru.pelraro;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignalIndicatorRegistryImpl implements SignalIndicatorRegistry {
    /**
     * Copy-on-write lets enable and disable loop over a snapshot of the list, even while adds
     * happen.
     */
    private final List<SignalNotifier> notifiers = new CopyOnWriteArrayList<SignalNotifier>();
    private boolean enabled;

    public SignalIndicatorRegistryImpl(Context context) {
    }

    public void addConnectionNotifier(ConnectionNotifier notifier) {
        add(notifier);
    }

    public void addUnreadNotifier(UnreadNotifier notifier) {
        add(notifier);
    }

    public void addSyncNotifier(SyncNotifier notifier) {
        add(notifier);
    }

    public void addPushNotifier(PushNotifier notifier) {
        add(notifier);
    }

    private synchronized void add(SignalNotifier notifier) {
        notifiers.add(notifier);
        if (enabled) {
            notifier.start();
        }
    }

    @Override
    public synchronized void enable() {
        // The flag check makes a second enable start nothing twice; a second disable likewise
        // stops nothing.
        if (!enabled) {
            enabled = true;
            for (SignalNotifier notifier : notifiers) {
                notifier.start();
            }
        }
    }

    @Override
    public synchronized void disable() {
        if (enabled) {
            enabled = false;
            for (SignalNotifier notifier : notifiers) {
                notifier.stop();
            }
        }
    }
}
