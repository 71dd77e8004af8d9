package ru.pelraro.mailapp.service.background;

/**
 * Told once when a background service has finished what it was started for.
 */
public interface ServiceCallback {
    /**
     * Called at most once, on the thread that reports the intent handled.
     */
    void onFinished();
}
