package ru.pelraro.fragments.mailbox;

import android.os.SystemClock;

/**
 * Times how long a message is looked at: from start until the time is read, not counting the time its layout
 * took to settle after the last layout update.
 */
class ActionHelper {

    /**
     * -1 means not started; any real start is at least 0, since elapsedRealtime counts from boot.
     */
    private long mStartTime = -1;

    void start() {
        // elapsedRealtime keeps counting during deep sleep and is unaffected by changes to the
        // wall clock, so the time spent viewing cannot go negative.
        mStartTime = SystemClock.elapsedRealtime();
    }

    boolean isStarted() {
        return mStartTime >= 0;
    }

    /**
     * The viewing time so far, in milliseconds.
     */
    long getViewTime() {
        return SystemClock.elapsedRealtime() - mStartTime;
    }

    /**
     * A layout change of a started view restarts the timer: the time before it was not spent reading the message
     * as shown.
     */
    void notifyLayoutUpdated() {
        // A view that has not started yet is left not started; a layout update does not start the
        // timer.
        if (isStarted()) {
            start();
        }
    }
}
