package ru.pelraro.mailbox.cmd.server;

/**
 * Turns a request's answer into the command's status.
 */
public interface ResponseProcessor {
    /**
     * Built around one answer, so it takes no arguments.
     */
    CommandStatus<?> process();
}
