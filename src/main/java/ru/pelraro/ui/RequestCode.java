package ru.pelraro.ui;

/**
 * The request codes a screen asks for results with (activities, dialogs, permissions); the code sent is
 * {@link #id()}.
 */
public enum RequestCode {
    PROGRESS,
    ADD_ACCOUNT_FROM_CHOOSER,
    CHANGE_CATEGORY_WITH_FILTER,
    SPAM_DIALOG,
    MOVE_MAIL, MOVE_THREAD, MOVE_COMMON,
    SPAM_MAIL, SPAM_THREAD, SPAM_COMMON,
    UNSPAM_MAIL, UNSPAM_THREAD, UNSPAM_COMMON,
    REMOVE_MAIL, REMOVE_THREAD, REMOVE_COMMON,
    REMOVE_FROM_TRASH_MAIL, REMOVE_FROM_TRASH_THREAD, REMOVE_FROM_TRASH_COMMON,
    ARCHIVE_MAIL, ARCHIVE_THREAD, ARCHIVE_COMMON,
    UNSUBSCRIBE_MAIL, UNSUBSCRIBE_THREAD, UNSUBSCRIBE_COMMON,
    CHANGE_CATEGORY,
    SAVE_ATTACHMENT, ATTACHMENTS_ACTIVITY, SAVE_TO_CLOUD, SAVE_ATTACHMENTS_TO_CLOUD, CANCEL_TRANSACTION,
    CONTEXT_MENU, PERMISSION,
    MOVE_DIALOG, REMOVE_DIALOG, REMOVE_FROM_TRASH_DIALOG, NO_SPAM_DIALOG, ADD_CONTACT,
    READ_MAIL, WELCOME;

    /**
     * A small positive number, as fragments allow only the lower 16 bits.
     */
    public int id() {
        // ordinal() + 1 keeps every code above 0. PROGRESS is 1 and WELCOME is values().length.
        // Reordering or inserting constants changes the codes.
        return ordinal() + 1;
    }

    /**
     * The code of the id, or null for an id that is none of these.
     */
    public static RequestCode from(int id) {
        // The inverse of id(). Zero, negatives and anything past the last code give null.
        return id > 0 && id <= values().length ? values()[id - 1] : null;
    }
}
