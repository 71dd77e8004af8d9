package ru.pelraro.mailbox.content.event;

import ru.pelraro.fragments.mailbox.FilterSettingsFragment;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.fragments.mailbox.MailboxView;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;

/**
 * Starts the events that load the mailbox screen's lists and its drawer; each list event runs through its
 * fragment and is returned so that its list can page and refresh it.
 */
public interface EventFactory {

    /**
     * Each list event is posted to the fragment before it is returned; the caller keeps it to page
     * and refresh the list.
     */
    MailItemsEvent<MailListItem<?>, Long, ?> launchCommonListEvent(MailItemsFragment fragment, Long folderId, boolean isMetaThreadAllowed);

    MailItemsEvent<MailMessage, Long, ?> launchMessageListEvent(MailItemsFragment fragment, Long folderId, boolean isMetaThreadAllowed);

    /**
     * A list of thread representations takes no meta-thread flag; the app's implementation always
     * allows them.
     */
    MailItemsEvent<MailThreadRepresentation, Long, ?> launchRepresentationListEvent(MailItemsFragment fragment, Long folderId);

    MailItemsEvent<MailMessage, String, ?> launchMessageListInThreadEvent(MailItemsFragment fragment, String threadId);

    MailItemsEvent<MailMessage, MailboxSearch, ?> launchSearchMessagesEvent(MailItemsFragment fragment, MailboxSearch search, boolean isMetaThreadAllowed);

    /**
     * The drawer events are not returned: the lists reach the view's component view, and only a
     * new launch for the same list replaces the old one.
     */
    void launchLoadFoldersEvent(MailboxView view);

    void launchLoadAccountEvent(MailboxView view);

    /**
     * Keeps the fragment's message header up to date from the stored message.
     */
    <T extends FilterSettingsFragment & LoadHeaderInfoEvent.Receiver> void launchLoadHeaderInfoEvent(T fragment, HeaderInfo headerInfo);
}
