package ru.pelraro.mailbox.content.cache;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds back the data manager's content-change notifications while a batch of writes runs: between
 * {@link #lockNotification()} and the last {@link #unLockNotification()} the changed uris are collected, then told
 * once each.
 */
public class DoubledObjectCache {

    /**
     * Tells observers that a uri's content changed.
     */
    public interface Notifier {
        void notifyChanged(Uri uri);
    }

    private final Notifier mNotifier;
    /**
     * A set, so a uri that changes many times in one batch is told once, in the order of its first
     * change.
     */
    private final Set<Uri> mPending = new LinkedHashSet<>();
    private int mLocks;

    public DoubledObjectCache(Notifier notifier) {
        mNotifier = notifier;
    }

    public synchronized void lockNotification() {
        mLocks++;
    }

    public void unLockNotification() {
        List<Uri> pending;
        synchronized (this) {
            // Locks nest: only the unlock that brings the count down to zero sends what was held.
            if (--mLocks > 0) {
                return;
            }
            // Copied and cleared under the lock, then sent outside it. A notifier that writes
            // again can then hold new uris without blocking on this lock or changing the set
            // during the loop.
            pending = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Uri uri : pending) {
            mNotifier.notifyChanged(uri);
        }
    }

    /**
     * Keeps the uri for later and answers true while notifications are held back.
     */
    public synchronized boolean holdNotification(Uri uri) {
        // False means nothing is held back, and the caller notifies at once.
        if (mLocks > 0) {
            mPending.add(uri);
            return true;
        }
        return false;
    }
}
