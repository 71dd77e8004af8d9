package ru.pelraro.mailbox.cmd;

/**
 * The data of a command that succeeds with nothing to hand back.
 */
public class EmptyResult {
}
