package ru.pelraro.mailbox.cmd;

/**
 * A change of a mail's flag or unread mark: set or cleared.
 */
public enum MarkOperation {
    /**
     * Each value names both the mark and whether it is set or cleared.
     */
    FLAG_SET,
    FLAG_UNSET,
    UNREAD_SET,
    UNREAD_UNSET
}
