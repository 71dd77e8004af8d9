package ru.pelraro.mailbox.cmd;

/**
 * Marks an item that mail commands (mark, move, delete) can be applied to.
 */
public interface MailCommandable {
}
