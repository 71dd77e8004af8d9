package ru.pelraro.fragments.mailbox;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailMessageId;
import ru.pelraro.mailbox.content.folders.BaseMessagesController;
import ru.pelraro.mailbox.content.header.HeaderInfo;

/**
 * Finds the next non-edited header after a given one in the adapter's mail items.
 */
class HeaderInfoFinder {
    private BaseMessagesController<?, ?, ?> controller;

    HeaderInfoFinder(BaseMessagesController<?, ?, ?> controller) {
        this.controller = controller;
    }


    /**
     * Finds the header that follows the given one in the mail list and is not being edited.
     * If the given header is not in the list, returns the header at its insertion point.
     *
     * @param headerInfoEdited   header to search from
     * @param editorFactory editor factory to check editing state
     * @return found header or null if there is none
     */
    HeaderInfo findAdjacentHeaderInfo(HeaderInfo headerInfoEdited, EditorFactory editorFactory) {
        HeaderInfo headerInfoFound = null;
        List<MailItem> mailItems = controller.getMailsAdapter().getItemsOfType(MailItem.class);
        // Binary search needs the list sorted by descending message id, because the comparator
        // reverses the natural order. Both the list items and the key must be MailMessageId, or
        // the cast throws.
        int index = Collections.binarySearch(mailItems, headerInfoEdited , new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareIds((MailMessageId)lhs, (MailMessageId)rhs);
            }

            public int compareIds(MailMessageId lhs, MailMessageId rhs) {
                return rhs.getMailMessageId().compareTo(lhs.getMailMessageId());
            }
        });
        if(index >= 0) {
            // A match at the last index has no following item, so null is returned.
            boolean isLastItem = index >= mailItems.size() - 1;
            // If not last item
            if(!isLastItem) {
                // Looks for the first item after index
                for(int i = index + 1; i < mailItems.size(); i++) {
                    // Stops at the first item that is not edited
                    HeaderInfo headerInfo = getHeaderInfo(controller, mailItems.get(i));
                    if(!editorFactory.isHeaderEdited(headerInfo)) {
                        headerInfoFound = headerInfo;
                        break;
                    }
                }
            }
        } else {
            // Inverting index to get insertion point
            int insertionIndex = ~index;
            // An insertion point equal to the size falls past the end. For example, with 3 items,
            // index -4 gives insertion point 3, and the result is null.
            boolean isLastItem = insertionIndex > mailItems.size() - 1;
            // If insertion point is inside the list, returns the item there
            if(!isLastItem) {
                // At an insertion point, the item found there is returned without checking its
                // edit state.
                HeaderInfo headerInfo = getHeaderInfo(controller, mailItems.get(insertionIndex));
                headerInfoFound = headerInfo;
            }
        }
        return headerInfoFound;
    }
    private <T extends MailListItem<?>> HeaderInfo getHeaderInfo(BaseMessagesController<T, ?, ?> controller, MailItem<?> message) {
        return ((BaseMessagesController) controller).getHeaderInfoFromItem(message);
    }
}
