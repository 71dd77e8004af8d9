package ru.pelraro.mailbox.content;

/**
 * The places of the app where banners are shown.
 */
public final class Advertising {

    private Advertising() {
    }

    /**
     * Stored by name in ad tables, so renaming a constant breaks saved rows.
     */
    public enum Location {
        MESSAGE_LIST, MESSAGE, MESSAGEBELOW, MSG_BODY
    }
}
