package ru.pelraro.mailapp.service.background;

import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.Nullable;

/**
 * Makes the lock a {@link BackgroundService} holds while it handles one intent: a partial wake lock, or
 * a lock that holds nothing for a service that asked for none.
 */
public class WakeLockProvider {

    private final boolean wakeLock;
    private final String tag;

    public WakeLockProvider(boolean wakeLock, String tag) {
        this.wakeLock = wakeLock;
        this.tag = tag;
    }

    public Lock createLock(Context context) {
        PowerManager.WakeLock lock = null;
        if (wakeLock) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off.
            lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        }
        // With no wake lock the Lock holds null, and acquire and release do nothing.
        return new Lock(lock);
    }

    public static class Lock {
        @Nullable
        private final PowerManager.WakeLock wakeLock;

        Lock(@Nullable PowerManager.WakeLock wakeLock) {
            this.wakeLock = wakeLock;
        }

        public void acquire() {
            if (wakeLock != null) {
                // There is no timeout, and wake locks count references by default, so each acquire
                // needs its own release.
                wakeLock.acquire();
            }
        }

        public void release() {
            // The isHeld check means a release without a held lock does nothing instead of
            // throwing.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
