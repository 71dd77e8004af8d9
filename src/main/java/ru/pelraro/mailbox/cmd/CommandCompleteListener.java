package ru.pelraro.mailbox.cmd;

/**
 * Is told when a submitted command has ended, whatever its result.
 */
public interface CommandCompleteListener {

    void onCommandComplete(Command command);
}
