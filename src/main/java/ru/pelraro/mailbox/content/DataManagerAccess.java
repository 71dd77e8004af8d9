package ru.pelraro.mailbox.content;

/**
 * Access to the data manager itself, before any account or folder check.
 */
public final class DataManagerAccess {

    /**
     * Holds only nested types; not meant to be created.
     */
    private DataManagerAccess() {
    }

    /**
     * The data manager has no account to work with yet.
     */
    public static class DataManagerNotReadyException extends AccessibilityException {

        public DataManagerNotReadyException(String message) {
            super(message);
        }
    }
}
