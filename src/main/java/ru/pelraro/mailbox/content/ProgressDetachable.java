package ru.pelraro.mailbox.content;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;

import java.io.Serializable;

import ru.pelraro.mailbox.cmd.ProgressListenerHolder;

/**
 * Hands the progress reported from any thread to its target on the main thread. The target is not kept when
 * the object is serialized.
 */
public abstract class ProgressDetachable<T, S> implements Serializable, ProgressListenerHolder<S> {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so after deserialization the target is null and updates are dropped.
     */
    private final transient T mProgressTarget;

    protected ProgressDetachable(T progressTarget) {
        mProgressTarget = progressTarget;
    }

    protected T getProgressTarget() {
        return mProgressTarget;
    }

    @Override
    public void updateProgress(final S status) {
        // Posting to the main looper makes onProgressUpdate run on the UI thread, whatever thread
        // reports.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the post runs.
                if (mProgressTarget != null) {
                    onProgressUpdate(status);
                }
            }
        });
    }

    @UiThread
    protected abstract void onProgressUpdate(S status);
}
