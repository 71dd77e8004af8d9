/*
 * Lists the messages of a conversation through a message view factory, driven by a
 * MailboxDispatcher built on the given mailbox context. Every message is accessible, and the
 * header row is matched by message id.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;

import ru.pelraro.fragments.adapter.threadlist.MailMessageViewFactory;
import ru.pelraro.fragments.adapter.threadlist.holder.MessageViewHolder;
import ru.pelraro.mailbox.MailboxDispatcher;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.folders.MailMessageIdMatcher;
import ru.pelraro.mailbox.content.header.HeaderInfo;

/**
 * The messages of one conversation; a message that lies in another folder names it.
 */
public class ThreadMessagesAdapter extends SingleFactoryAdapter<MailMessage, MessageViewHolder> {

    public ThreadMessagesAdapter(Context context, MailboxContext mailboxContext, AccessCallBackHolder accessCallBackHolder) {
        super(context, new MailboxDispatcher(mailboxContext));
        // The listener fields are already set here, because SingleFactoryAdapter's field
        // initializers ran during super(); the factory must be in place before any row is
        // requested.
        setFactory(new MailMessageViewFactory(context, this, accessCallBackHolder,
                avatarClickListener, avatarLongClickListener, rowClickHandler, rowLongClickHandler));
    }

    @Override
    protected boolean isItemAccessible(MailMessage item) {
        return true;
    }

    @Override
    protected ItemMatcher<MailMessage> createHeaderMatcher(HeaderInfo info) {
        // Matches the item whose message id equals the one in the header info.
        return new MailMessageIdMatcher(info.getMailMessageId());
    }
}
