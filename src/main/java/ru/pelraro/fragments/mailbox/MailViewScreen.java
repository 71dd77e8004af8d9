package ru.pelraro.fragments.mailbox;

/**
 * A screen that shows one mail.
 */
public interface MailViewScreen {
}
