package ru.pelraro.mailbox.content;

/**
 * Data could not be reached now (no account, a locked folder, a missing permission, ...).
 */
public class AccessibilityException extends Exception {

    /**
     * Keeps only the message; no cause is attached.
     */
    public AccessibilityException(String message) {
        super(message);
    }
}
