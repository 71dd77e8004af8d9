/*
 * Contract for anything that can be told to stop via cancel.
 */
package ru.pelraro.mailbox.cmd;

public interface Cancelable {
    void cancel();
}
