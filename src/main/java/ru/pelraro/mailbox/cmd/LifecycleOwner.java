package ru.pelraro.mailbox.cmd;

/**
 * Where the callbacks of an observed future run.
 */
public interface LifecycleOwner {
    /**
     * Runs the runnable on the owner's side, as the owner chooses.
     */
    void post(Runnable runnable);
}
