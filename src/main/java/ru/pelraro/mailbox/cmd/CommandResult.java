package ru.pelraro.mailbox.cmd;

/**
 * The result of a command that is done and has nothing to hand back.
 */
public class CommandResult {
}
