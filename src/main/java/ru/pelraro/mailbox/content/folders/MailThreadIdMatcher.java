/*
 * Matches a thread representation whose underlying mail thread has the given id, for lookups
 * through the adapter's ItemMatcher.
 */
package ru.pelraro.mailbox.content.folders;

import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

public class MailThreadIdMatcher implements BaseMailMessagesAdapter.ItemMatcher<MailThreadRepresentation> {

    private final String mMailThreadId;

    public MailThreadIdMatcher(String mailThreadId) {
        mMailThreadId = mailThreadId;
    }

    @Override
    public boolean isMatches(MailThreadRepresentation object) {
        // Compares the id of the representation's mail thread, not any message id inside it.
        return object.getMailThread().getId().equals(mMailThreadId);
    }
}
