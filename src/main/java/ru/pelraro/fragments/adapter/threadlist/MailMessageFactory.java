/*
 * Builds thread-list row providers for single mail messages by subclassing each of the four
 * provider kinds and routing a provider's binding entry points into one bindMessage method. That
 * method first runs the base class's own binding through super, then fills the folder label.
 * Sender text, and for the two avatar kinds the avatar, are replaced by versions read from the
 * message's author and parsed sender. Items are cast to MailMessage and holders to the provider's
 * holder type, so the list must contain only mail messages shown in holders of the matching kind;
 * folder names come from a CommonDataManager fetched once from the context.
 */
package ru.pelraro.fragments.adapter.threadlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.AvatarLoaderFactory;
import ru.pelraro.fragments.adapter.BannerSource;
import ru.pelraro.fragments.adapter.threadlist.AvatarsSnippetHolder;
import ru.pelraro.fragments.adapter.threadlist.ContentHolder;
import ru.pelraro.fragments.adapter.threadlist.ItemHolder;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.fragments.adapter.threadlist.SnippetsHolder;
import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.fragments.adapter.threadlist.holder.MailMessageHolder;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractAvatarItem;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractSnippetItem;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractSnippetsAvatarItem;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractThreadItem;
import ru.pelraro.fragments.adapter.threadlist.provider.ItemProvider;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

public class MailMessageFactory implements ItemViewFactory {
    private final AccessCallBackHolder accessHolder;
    private final Context context;
    private final ListConfig dataSource;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final BannerSource<ItemHolder> firstBinder;
    private final BannerSource<ItemHolder> secondBinder;
    /**
     * Obtained in the constructor and used, together with accessHolder, for the folder lookup on
     * every bind.
     */
    private final CommonDataManager dataManager;

    public MailMessageFactory(Context context, ListConfig dataSource,
                              AccessCallBackHolder accessCallBackHolder,
                              View.OnClickListener clickListener,
                              View.OnLongClickListener longClickListener,
                              BannerSource<ItemHolder> firstBinder,
                              BannerSource<ItemHolder> secondBinder) {
        this.context = context;
        this.dataSource = dataSource;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.firstBinder = firstBinder;
        this.secondBinder = secondBinder;
        this.accessHolder = accessCallBackHolder;
        this.dataManager = CommonDataManager.from(context);
    }

    @Override
    public ItemProvider createAvatarsItemProvider() {
        // Avatar rows: bindContent, onBindView and bindView all end in bindMessage, so whichever
        // of them the caller uses, the base content binding runs and the folder label is set after
        // it.
        return new AbstractAvatarItem(context, dataSource, clickListener, longClickListener, firstBinder, secondBinder) {

            @Override
            public void bindContent(View view, ContentHolder holder, MailItem item, int position) {
                bindMessage(view, holder, (MailMessage) item, position);
            }

            @Override
            public void bindAvatar(ContentHolder holder, MailItem item) {
                bindMessageAvatar(holder, (MailMessage) item);
            }

            @Override
            public void onBindView(View view, Object holder, Object item, int position) {
                bindMessage(view, (ContentHolder) holder, (MailMessage) item, position);
            }

            @Override
            public void bindView(View view, ItemHolder holder, MailItem item, int position) {
                bindMessage(view, (ContentHolder) holder, (MailMessage) item, position);
            }

            @Override
            public void bindSender(ItemHolder holder, MailItem item) {
                bindMessageSender((ContentHolder) holder, (MailMessage) item);
            }

            public void bindMessageAvatar(ContentHolder holder, MailMessage message) {
                MailMessageFactory.this.loadAvatar(getAvatarLoaderFactory(), holder, message);
            }

            public void bindMessageSender(ContentHolder holder, MailMessage message) {
                MailMessageFactory.this.bindSender(holder, message);
            }

            public void bindMessage(View view, ContentHolder<MailMessageHolder, MailMessage> holder, MailMessage message, int position) {
                // Calls the base implementation through super rather than bindContent, which is
                // overridden to call bindMessage and would otherwise recurse without end.
                super.bindContent(view, holder, message, position);
                MailMessageFactory.this.bindFolder(holder, message);
            }

        };
    }

    @Override
    public ItemProvider createDefaultItemProvider() {
        // Plain rows without avatar or snippets: only the sender is replaced, and both bind entry
        // points lead to bindMessage, which defers to super.bindView.
        return new AbstractThreadItem(context, dataSource, clickListener, longClickListener, firstBinder, secondBinder) {
            @Override
            public void onBindView(View view, Object holder, Object item, int position) {
                bindMessage(view, (ItemHolder) holder, (MailMessage) item, position);
            }

            @Override
            public void bindView(View view, ItemHolder holder, MailItem item, int position) {
                bindMessage(view, holder, (MailMessage) item, position);
            }

            @Override
            public void bindSender(ItemHolder holder, MailItem item) {
                bindMessageSender(holder, (MailMessage) item);
            }

            public void bindMessageSender(ItemHolder holder, MailMessage message) {
                MailMessageFactory.this.bindSender(holder, message);
            }

            public void bindMessage(View view, ItemHolder<MailMessageHolder, MailMessage> holder, MailMessage message, int position) {
                // super.bindView is required here because bindView itself is overridden to call
                // bindMessage.
                super.bindView(view, holder, message, position);
                MailMessageFactory.this.bindFolder(holder, message);
            }
        };
    }

    @Override
    public ItemProvider createSnippetsAvatarsItemProvider() {
        // Rows with avatar and snippets: four entry points are funnelled into bindMessage, and
        // holders are cast to SnippetsHolder, so this provider's holders must be of that type or a
        // ClassCastException follows.
        return new AbstractSnippetsAvatarItem(context, dataSource, clickListener, longClickListener, firstBinder, secondBinder) {

            @Override
            public void bindContent(View view, ContentHolder holder, MailItem item, int position) {
                bindMessage(view, (SnippetsHolder) holder, (MailMessage) item, position);
            }

            @Override
            public void bindSnippets(View view, SnippetsHolder holder, MailItem item, int position) {
                bindMessage(view, holder, (MailMessage) item, position);
            }

            @Override
            public void bindAvatar(ContentHolder holder, MailItem item) {
                bindMessageAvatar((SnippetsHolder) holder, (MailMessage) item);
            }

            @Override
            public void onBindView(View view, Object holder, Object item, int position) {
                bindMessage(view, (SnippetsHolder) holder, (MailMessage) item, position);
            }

            @Override
            public void bindView(View view, ItemHolder holder, MailItem item, int position) {
                bindMessage(view, (SnippetsHolder) holder, (MailMessage) item, position);
            }

            @Override
            public void bindSender(ItemHolder holder, MailItem item) {
                bindMessageSender((SnippetsHolder) holder, (MailMessage) item);
            }

            public void bindMessageAvatar(SnippetsHolder holder, MailMessage message) {
                MailMessageFactory.this.loadAvatar(getAvatarLoaderFactory(), holder, message);
            }

            public void bindMessageSender(SnippetsHolder holder, MailMessage message) {
                MailMessageFactory.this.bindSender(holder, message);
            }

            public void bindMessage(View view, SnippetsHolder<MailMessageHolder, MailMessage> holder, MailMessage message, int position) {
                // Goes through super.bindSnippets because the overridden bindSnippets forwards
                // straight back here.
                super.bindSnippets(view, holder, message, position);
                MailMessageFactory.this.bindFolder(holder, message);
            }
        };
    }

    @Override
    public ItemProvider createSnippetsItemProvider() {
        // Snippet rows without avatar: holders are treated as AvatarsSnippetHolder, and
        // bindAvatarsSnippet, onBindView and bindView all lead to bindMessage.
        return new AbstractSnippetItem(context, dataSource, clickListener, longClickListener, firstBinder, secondBinder) {
            @Override
            public void bindAvatarsSnippet(View view, AvatarsSnippetHolder holder, MailItem item, int position) {
                bindMessage(view, holder, (MailMessage) item, position);
            }

            @Override
            public void onBindView(View view, Object holder, Object item, int position) {
                bindMessage(view, (AvatarsSnippetHolder) holder, (MailMessage) item, position);
            }

            @Override
            public void bindView(View view, ItemHolder holder, MailItem item, int position) {
                bindMessage(view, (AvatarsSnippetHolder) holder, (MailMessage) item, position);
            }

            @Override
            public void bindSender(ItemHolder holder, MailItem item) {
                bindMessageSender((AvatarsSnippetHolder) holder, (MailMessage) item);
            }

            public void bindMessageSender(AvatarsSnippetHolder holder, MailMessage message) {
                MailMessageFactory.this.bindSender(holder, message);
            }

            public void bindMessage(View view, AvatarsSnippetHolder<MailMessageHolder, MailMessage> holder, MailMessage message, int position) {
                // super.bindAvatarsSnippet avoids looping back through the overridden
                // bindAvatarsSnippet.
                super.bindAvatarsSnippet(view, holder, message, position);
                MailMessageFactory.this.bindFolder(holder, message);
            }
        };
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent) {
        // The holder must be a MailMessageHolder because bindFolder and bindSender reach its
        // folder and sender views through holder.viewHolder.
        return new MailMessageHolder(parent);
    }

    /**
     * Picks the sender text in priority order: the author when non-empty; otherwise the parsed
     * sender name followed by the email in angle brackets; otherwise the bare email.
     * TextUtils.isEmpty counts null as empty. For an empty author, name N and email E the result
     * is "N <E>"; with the name also empty it is just "E". getParsedFrom() is dereferenced
     * unchecked, so it must be non-null whenever the author is empty.
     */
    private String resolveSender(MailMessage message) {
        return !TextUtils.isEmpty(message.getAuthor()) ? message.getAuthor() :
                !TextUtils.isEmpty(message.getParsedFrom().getName()) ? message.getParsedFrom().getName() + " <"
                        + message.getParsedFrom().getEmail() + ">" : message.getParsedFrom().getEmail();

    }

    /**
     * Looks the folder up by the message's folder id on every bind and shows getName(context) only
     * when the folder exists and its plain name is non-empty; otherwise the label is set to GONE
     * so it takes no space. Both branches set visibility, so a holder rebound to another message
     * does not keep the previous label.
     */
    private void bindFolder(ItemHolder<MailMessageHolder, MailMessage> holder, MailMessage message) {
        MailBoxFolder folder = dataManager.getFolder(accessHolder, message.getFolderId());
        if (folder != null && !TextUtils.isEmpty(folder.getName())) {
            holder.viewHolder.folder.setVisibility(View.VISIBLE);
            holder.viewHolder.folder.setText(folder.getName(context));
        } else {
            holder.viewHolder.folder.setVisibility(View.GONE);
        }
    }

    private void bindSender(ItemHolder holder, MailMessage message) {
        String sender = resolveSender(message);
        // There is no further fallback: if author and name are empty, the label shows whatever the
        // email getter returns.
        holder.viewHolder.sender.setText(sender);
    }

    private void loadAvatar(AvatarLoaderFactory loaderFactory, ContentHolder holder, MailMessage message) {
        // Selects a loader by the sender's email and loads into the holder's avatar view, passing
        // the sender name and the context along, with the last argument left null.
        loaderFactory.forEmail(message.getParsedFrom().getEmail())
                .load(holder.avatar, message.getParsedFrom().getName(), context, null);
    }
}
