package ru.pelraro.fragments.mailbox.newmail;

/**
 * The new-mail screen as an ad shown in it sees it.
 */
public interface NewMailCallback {
}
