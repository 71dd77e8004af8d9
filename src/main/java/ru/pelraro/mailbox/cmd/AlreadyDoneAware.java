/*
 * Contract for objects that report whether their work already happened.
 */
package ru.pelraro.mailbox.cmd;

public interface AlreadyDoneAware {
    boolean isAlreadyDone();
}
