package ru.pelraro.mailbox.content;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Work that may be tried again later: each {@link #tryAgain()} runs it once more after a longer delay, up to a
 * few attempts.
 */
public class AttemptingTask {

    static final int MAX_ATTEMPTS = 5;
    static final long DELAY_MILLIS = 1000;

    private final Action mAction;
    /**
     * Retries run on the main thread; the first run is on the thread that calls runTask.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mAttempts;
    private boolean mCancelled;

    private AttemptingTask(Action action) {
        mAction = action;
    }

    private final Runnable mRun = new Runnable() {
        @Override
        public void run() {
            if (!mCancelled) {
                mAttempts++;
                mAction.doAction(AttemptingTask.this);
            }
        }
    };

    public void tryAgain() {
        if (!mCancelled && mAttempts < MAX_ATTEMPTS) {
            // Delay grows with the attempts made: after the first run 1 s, then 2, 3 and 4 s;
            // after the fifth run nothing is posted.
            mHandler.postDelayed(mRun, DELAY_MILLIS * mAttempts);
        }
    }

    void cancel() {
        mCancelled = true;
        // Removes only a pending retry; a running action finishes, and mCancelled stops any later
        // one.
        mHandler.removeCallbacks(mRun);
    }

    public interface Action {
        void doAction(AttemptingTask task);
    }

    /**
     * Starts tasks and cancels the ones still waiting to be tried again.
     */
    public static class Executor {
        private final List<AttemptingTask> mTasks = new ArrayList<>();

        public void runTask(Action action) {
            AttemptingTask task = new AttemptingTask(action);
            mTasks.add(task);
            task.mRun.run();
        }

        public void cancelAllTasks() {
            for (AttemptingTask task : mTasks) {
                task.cancel();
            }
            // Cancelled tasks are dropped and never reused; between calls the list only grows.
            mTasks.clear();
        }
    }
}
