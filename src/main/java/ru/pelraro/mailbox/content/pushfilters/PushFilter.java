package ru.pelraro.mailbox.content.pushfilters;

/**
 * The notification filter of a folder; its state tells whether notifications are on.
 */
public interface PushFilter {
    /**
     * True while the folder's notifications are on, false while they are off.
     */
    boolean getState();
}
