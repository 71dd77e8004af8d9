/*
 * Pages the reader through the results of one search. The search is stored as a Parcelable in the
 * arguments and handed to the search messages event when the base pager asks for its list event.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.event.EventFactory;
import ru.pelraro.mailbox.content.event.MailItemsEvent;

/**
 * The reader's pages over the hits of one search.
 */
public class ReadSearchPagerFragment extends ReadPagerFragment {

    private static final String EXTRA_SEARCH = "extra_search";

    public static ReadSearchPagerFragment newInstance(MailboxSearch search) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_SEARCH, search);
        ReadSearchPagerFragment fragment = new ReadSearchPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected MailItemsEvent<MailMessage, ?, ?> launchItemsEvent(EventFactory eventFactory) {
        // The typed getParcelable reads back the search that newInstance stored under the same
        // key, so a recreated fragment gets it again.
        return eventFactory.launchSearchMessagesEvent(this, getArguments().<MailboxSearch>getParcelable(EXTRA_SEARCH), false);
    }
}
