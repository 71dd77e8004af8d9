package ru.pelraro.mailbox.cmd;

/**
 * An edit already applied to the mails, which the user may still take back: {@link #undo()} reverts it,
 * {@link #commit()} sends it to the server without waiting for the undo delay.
 */
public interface MoveAction {

    void undo();

    void commit();
}
