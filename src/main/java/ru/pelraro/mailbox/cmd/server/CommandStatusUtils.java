package ru.pelraro.mailbox.cmd.server;

/**
 * Checks on command results.
 */
public class CommandStatusUtils {

    /**
     * True for an OK status (NOT_MODIFIED included); null or any other object is not OK.
     */
    public static boolean statusOK(Object result) {
        // Takes Object so that any command result can be passed as it is.
        return result instanceof CommandStatus.OK;
    }
}
