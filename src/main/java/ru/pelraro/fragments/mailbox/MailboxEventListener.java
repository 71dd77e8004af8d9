/*
 * Callbacks for a loaded range of a query, a query change, a recorded message, back navigation and
 * an error text.
 */
package ru.pelraro.fragments.mailbox;

public interface MailboxEventListener {
    void onRangeLoaded(String query, int offset, int limit);
    void onQueryChanged(String query);
    void onMessageRecorded(String id, String to, int messageId, int headerId, String predefinedMessage);
    void onBackPressed();
    void onError(String errorText);
}
