/*
 * Matches a MailMessage whose id equals the given id, for item lookups through the adapter's
 * ItemMatcher.
 */
package ru.pelraro.mailbox.content.folders;

import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.mailbox.content.MailMessage;

public class MailMessageIdMatcher implements BaseMailMessagesAdapter.ItemMatcher<MailMessage> {
    private final String mMailMessageId;

    public MailMessageIdMatcher(String mailMessageId) {
        mMailMessageId = mailMessageId;
    }

    @Override
    public boolean isMatches(MailMessage object) {
        // A null stored id never matches, because String.equals(null) is false.
        return object.getId().equals(mMailMessageId);
    }
}
