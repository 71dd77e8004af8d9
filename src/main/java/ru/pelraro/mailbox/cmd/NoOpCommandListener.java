/*
 * Listener that ignores submission and completes each finished command at once through its
 * Completion.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Future;

public class NoOpCommandListener implements CommandListener {
    @Override
    public void onCommandSubmitted(Command<?, ?> command, Future<?> future) {
    }

    @Override
    public void onCommandCompleted(Command<?, ?> command, Future<?> future, Completion completion) {
        completion.complete();
    }
}
