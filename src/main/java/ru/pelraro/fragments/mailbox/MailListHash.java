/*
 * Declares three constants: MAIL, MAIL_COUNT and META_THREAD.
 */
package ru.pelraro.fragments.mailbox;

public enum MailListHash {
    MAIL, MAIL_COUNT, META_THREAD
}
