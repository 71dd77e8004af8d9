package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Future;

/**
 * Told when a command is submitted and when it completes; the command is finished once the
 * listener calls {@link Completion#complete()}.
 */
public interface CommandListener {

    /**
     * Called when the command is handed to its executor, with the future it got.
     */
    void onCommandSubmitted(Command<?, ?> command, Future<?> future);

    void onCommandCompleted(Command<?, ?> command, Future<?> future, Completion completion);

    /**
     * Until complete is called the command does not count as finished.
     */
    interface Completion {
        void complete();
    }
}
