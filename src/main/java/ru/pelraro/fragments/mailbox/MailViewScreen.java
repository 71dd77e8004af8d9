package ru.pelraro.fragments.mailbox;

/**
 * A screen that shows one mail.
 */
public interface MailViewScreen {

    /**
     * Whether this screen is the one on screen now.
     */
    boolean isActive();
}
