package ru.pelraro.mailbox.cmd.server;

/**
 * Who asked for a server load: the app on its own, the user, or a background sync.
 */
public enum RequestInitiator {
    /**
     * Declaration order gives ordinal() 0, 1 and 2.
     */
    STANDARD,
    MANUAL,
    BACKGROUND
}
