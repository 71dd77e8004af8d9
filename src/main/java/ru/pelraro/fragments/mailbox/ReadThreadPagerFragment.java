/*
 * Pages the reader through the mails of one thread. The thread id is kept in the arguments and
 * passed to the thread's message list event when the base pager asks for one.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.event.EventFactory;
import ru.pelraro.mailbox.content.event.MailItemsEvent;

/**
 * The reader's pages over the mails of one thread.
 */
public class ReadThreadPagerFragment extends ReadPagerFragment {

    private static final String EXTRA_THREAD_ID = "extra_thread_id";

    public static ReadThreadPagerFragment newInstance(String threadId) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_THREAD_ID, threadId);
        ReadThreadPagerFragment fragment = new ReadThreadPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected MailItemsEvent<MailMessage, ?, ?> launchItemsEvent(EventFactory eventFactory) {
        // Unlike the folder and search pagers, this event call takes only the owner and the id.
        return eventFactory.launchMessageListInThreadEvent(this, getArguments().getString(EXTRA_THREAD_ID));
    }
}
