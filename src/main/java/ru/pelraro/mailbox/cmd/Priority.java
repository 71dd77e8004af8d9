package ru.pelraro.mailbox.cmd;

/**
 * Priority a command is submitted with.
 */
public enum Priority {
    /**
     * NORMAL is declared first, so its ordinal is below HIGH's.
     */
    NORMAL, HIGH
}
