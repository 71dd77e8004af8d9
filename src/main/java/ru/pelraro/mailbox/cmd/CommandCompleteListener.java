package ru.pelraro.mailbox.cmd;

/**
 * Is told when a submitted command has finished, was cancelled or failed.
 */
public interface CommandCompleteListener {
    /**
     * Called once for each command, whichever way it ended.
     */
    void onCommandComplete(Command command);
}
