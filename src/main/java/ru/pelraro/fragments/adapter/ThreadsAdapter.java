/*
 * Lists conversations through a thread view factory built on the given mailbox logic; every
 * conversation is accessible, and the header row is matched by thread id.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;

import ru.pelraro.fragments.adapter.threadlist.ThreadViewFactory;
import ru.pelraro.fragments.adapter.threadlist.holder.ThreadViewHolder;
import ru.pelraro.mailbox.MailboxLogic;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.folders.MailThreadIdMatcher;
import ru.pelraro.mailbox.content.header.HeaderInfo;

/**
 * The conversations of one folder, each row with the count of its messages.
 */
public class ThreadsAdapter extends SingleFactoryAdapter<MailThreadRepresentation, ThreadViewHolder> {

    public ThreadsAdapter(Context context, MailboxLogic logic) {
        super(context, logic);
        // Passes the four click listeners from SingleFactoryAdapter, already set once super()
        // returns, so row taps reach toggle or the open listener.
        setFactory(new ThreadViewFactory(context, this,
                avatarClickListener, avatarLongClickListener, rowClickHandler, rowLongClickHandler));
    }

    @Override
    protected boolean isItemAccessible(MailThreadRepresentation item) {
        return true;
    }

    @Override
    protected ItemMatcher<MailThreadRepresentation> createHeaderMatcher(HeaderInfo info) {
        return new MailThreadIdMatcher(info.getThreadId());
    }
}
