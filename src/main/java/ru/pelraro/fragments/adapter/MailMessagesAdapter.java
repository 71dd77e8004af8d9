/*
 * Adapter for mail messages drawn by a MailMessageFactory, working through a MailboxDispatcher
 * built on the given mailbox context. The factory is handed the adapter itself and its avatar and
 * row click handlers, so taps on a row come back through this adapter's handlers.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;

import ru.pelraro.fragments.adapter.threadlist.MailMessageFactory;
import ru.pelraro.fragments.adapter.threadlist.holder.MailMessageHolder;
import ru.pelraro.mailbox.MailboxDispatcher;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.folders.MailMessageIdMatcher;
import ru.pelraro.mailbox.content.header.HeaderInfo;

/**
 * Messages gathered from several folders (a virtual folder, search results); each row names its folder.
 */
public class MailMessagesAdapter extends SingleFactoryAdapter<MailMessage, MailMessageHolder> {

    public MailMessagesAdapter(Context context, MailboxContext mailboxContext, AccessCallBackHolder accessCallBackHolder) {
        super(context, new MailboxDispatcher(mailboxContext));
        setFactory(new MailMessageFactory(context, this, accessCallBackHolder,
                avatarClickListener, avatarLongClickListener, rowClickHandler, rowLongClickHandler));
    }

    /**
     * Returns true for every message, whatever folder it came from.
     */
    @Override
    protected boolean isItemAccessible(MailMessage item) {
        return true;
    }

    /**
     * The row a header belongs to is found by matching the header's mail message id.
     */
    @Override
    protected ItemMatcher<MailMessage> createHeaderMatcher(HeaderInfo info) {
        return new MailMessageIdMatcher(info.getMailMessageId());
    }
}
