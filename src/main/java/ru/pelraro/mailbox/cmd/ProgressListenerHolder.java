package ru.pelraro.mailbox.cmd;

/**
 * Receives the progress of long work (a send, an upload) as it goes.
 */
public interface ProgressListenerHolder<T> {

    /**
     * May be called many times before the work ends.
     */
    void updateProgress(T progress);
}
