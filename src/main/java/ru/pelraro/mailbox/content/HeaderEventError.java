/*
 * Outcomes of a header event, each flagged as to whether it counts as a command error.
 */
package ru.pelraro.mailbox.content;

public enum HeaderEventError {

    /**
     * These five, including NULL, report true from isCommandError().
     */
    IMAP_ACTIVATION_NOT_READY(true), ERROR_FOLDER_NOT_EXIST(true), ERROR(true), ERROR_RETRY_LIMIT_EXCEEDED(true), NULL(true),
    /**
     * These five, such as CANCELED and NOT_MODIFIED, report false and are not treated as command
     * errors.
     */
    CANCELED(false), NOT_MODIFIED(false), NO_EXECUTED(false), FOLDER_ACCESS_DENIED(false), UNDEFINED(false);

    private final boolean mIsCommandError;

    HeaderEventError(boolean isCommandError) {
        mIsCommandError = isCommandError;
    }

    public boolean isCommandError() {
        return mIsCommandError;
    }
}
