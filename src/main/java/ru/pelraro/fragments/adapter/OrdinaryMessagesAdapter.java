package ru.pelraro.fragments.adapter;

import android.content.Context;

import ru.pelraro.fragments.adapter.threadlist.MailMessageViewFactory;
import ru.pelraro.fragments.adapter.threadlist.holder.MessageViewHolder;
import ru.pelraro.mailbox.MailboxLogic;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.folders.MailMessageIdMatcher;
import ru.pelraro.mailbox.content.header.HeaderInfo;

/**
 * The messages of one folder. The context is the screen's activity, which resolves access errors.
 */
public class OrdinaryMessagesAdapter extends SingleFactoryAdapter<MailMessage, MessageViewHolder> {

    public OrdinaryMessagesAdapter(Context context, MailboxLogic logic) {
        super(context, logic);
        // The context must implement AccessibilityErrorDelegate, or the cast throws.
        setFactory(new MailMessageViewFactory(context, this,
                new AccessCallBackHolder((AccessibilityErrorDelegate) context, null),
                avatarClickListener, avatarLongClickListener, rowClickHandler, rowLongClickHandler));
    }

    /**
     * Every message of the shown folder is open to the user, who opened the folder.
     */
    @Override
    protected boolean isItemAccessible(MailMessage item) {
        return true;
    }

    @Override
    protected ItemMatcher<MailMessage> createHeaderMatcher(HeaderInfo info) {
        // The open mail's row is found by its message id.
        return new MailMessageIdMatcher(info.getMailMessageId());
    }
}
