package ru.pelraro.mailbox.content;

/**
 * The priority a mail was sent with.
 */
public enum MailPriority {
}
