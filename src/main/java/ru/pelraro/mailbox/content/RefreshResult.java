/*
 * Outcomes of a refresh: success, three kinds of error, or IMAP activation still in progress.
 */
package ru.pelraro.mailbox.content;

public enum RefreshResult {
    SUCCESS,
    ERROR_NO_NETWORK,
    ERROR_CAN_RETRY,
    ERROR_UNEXPECTED,
    IMAP_ACTIVATION_IN_PROGRESS;
}
