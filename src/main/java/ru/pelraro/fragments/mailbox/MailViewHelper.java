package ru.pelraro.fragments.mailbox;

/**
 * A part of the message screen that MailViewFragment holds; nothing is asked of it yet.
 */
class MailViewHelper {
}
