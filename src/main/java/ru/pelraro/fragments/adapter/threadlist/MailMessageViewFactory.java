/*
 * Builds row providers and view holders for lists of single MailMessage items. Each create method
 * returns an anonymous subclass of one of four base providers and passes it the same shared
 * fields. The subclasses read title, name, email and address list from the message's parsed
 * sender. They route the base bind hooks into two local helpers that first call an explicit super
 * bind hook and then overwrite parts of the MessageViewHolder. One helper writes the
 * protected-folder text into the snippet and hides the folder label. The other writes the folder
 * label, and in two providers the snippet text as well. Items must be MailMessage and holders must
 * be the subtype each provider casts to, or the casts throw ClassCastException.
 */
package ru.pelraro.fragments.adapter.threadlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.fragments.adapter.threadlist.AvatarsSnippetHolder;
import ru.pelraro.fragments.adapter.threadlist.ItemHolder;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.fragments.adapter.threadlist.SnippetContentHolder;
import ru.pelraro.fragments.adapter.threadlist.SnippetsHolder;
import ru.pelraro.fragments.adapter.BannerSource;
import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.fragments.adapter.threadlist.holder.MessageViewHolder;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractAvatarItem;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractSnippetsAvatarItem;
import ru.pelraro.fragments.adapter.threadlist.provider.ItemProvider;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractThreadItem;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractSnippetItem;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

public class MailMessageViewFactory implements ItemViewFactory {
    private final Context context;
    private final BannerSource<ItemHolder> avatarLoader;
    private final BannerSource<ItemHolder> snippetLoader;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final ListConfig settings;
    /**
     * Used only as the first argument to getFolder when a row's folder label is resolved.
     */
    private final AccessCallBackHolder accessCallBackHolder;
    private final CommonDataManager commonDataManager;

    public MailMessageViewFactory(Context context, ListConfig settings,
                                  AccessCallBackHolder accessCallBackHolder,
                                  View.OnClickListener clickListener,
                                  View.OnLongClickListener longClickListener, BannerSource<ItemHolder> avatarLoader,
                                  BannerSource<ItemHolder> snippetLoader) {
        this.context = context;
        this.settings = settings;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.avatarLoader = avatarLoader;
        this.snippetLoader = snippetLoader;
        this.accessCallBackHolder = accessCallBackHolder;
        // Resolved once and shared by every provider built here; bindFolderLabel reads both the
        // folder lookup and the current folder id from it each time a row is bound.
        this.commonDataManager = CommonDataManager.from(context);
    }

    @Override
    public ItemProvider createAvatarsItemProvider() {
        // Routing in this provider: bindFirst, bindSecondItem and bindSecondRaw go to
        // bindSnippetAndFolder, which runs the base bindFirst. bindSecond, bindFirstItem and
        // bindFirstRaw go to bindProtectedFolder, which runs the base bindSecond.
        return new AbstractAvatarItem(context, settings, clickListener, longClickListener, avatarLoader, snippetLoader) {
            @Override
            protected String getTitle(MailItem item) {
                // The cast requires every item given to this provider to be a MailMessage; any
                // other MailItem throws ClassCastException here and in the other getters.
                return conciseOf((MailMessage) item);
            }

            @Override
            protected String getName(MailItem item) {
                return nameOf((MailMessage) item);
            }

            @Override
            protected String getEmail(MailItem item) {
                return emailOf((MailMessage) item);
            }

            @Override
            protected List getEmails(MailItem item) {
                return emailsOf((MailMessage) item);
            }

            @Override
            public void bindFirst(View v, SnippetContentHolder d, MailItem item, int position) {
                bindSnippetAndFolder(v, d, (MailMessage) item, position);
            }

            @Override
            public void bindFirstItem(View v, ItemHolder d, MailItem item, int position) {
                // The holder is downcast to SnippetContentHolder, so only holders of that type may
                // reach this hook; the Raw form below also casts the item from Object.
                bindProtectedFolder(v, (SnippetContentHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindFirstRaw(View v, Object d, Object item, int position) {
                bindProtectedFolder(v, (SnippetContentHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindSecond(View v, SnippetContentHolder d, MailItem item, int position) {
                bindProtectedFolder(v, d, (MailMessage) item, position);
            }

            @Override
            public void bindSecondItem(View v, ItemHolder d, MailItem item, int position) {
                bindSnippetAndFolder(v, (SnippetContentHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindSecondRaw(View v, Object d, Object item, int position) {
                bindSnippetAndFolder(v, (SnippetContentHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindHeader(ItemHolder d, MailItem item) {
                // Casting to MailMessage selects the overload below at compile time, since Java
                // picks overloads by static type. That overload has an empty body, so header
                // binding leaves the holder untouched and the base header binding is not run.
                bindHeader(d, (MailMessage) item);
            }

            public void bindHeader(ItemHolder d, MailMessage item) {
            }

            @Override
            public int getLayoutId() {
                return R.layout.thread_mail_list_item_avatars;
            }

            public void bindProtectedFolder(View v, SnippetContentHolder<MessageViewHolder, MailMessage> d,
                                            MailMessage item, int position) {
                // The explicit super call reaches the base bindSecond; a plain bindSecond call
                // would hit the override above and loop back into this method.
                super.bindSecond(v, d, item, position);
                // Runs after the base binding, so the protected-folder text is the last value
                // written to the snippet for this row, whatever the base binding set.
                showProtectedFolderLabel(d);
                hideSenderBadge(d);
            }

            public void bindSnippetAndFolder(View v, SnippetContentHolder<MessageViewHolder, MailMessage> d,
                                             MailMessage item, int position) {
                // The base bindFirst runs first, so the message's own snippet text and the
                // folder-label state written next are the final values for the row.
                super.bindFirst(v, d, item, position);
                bindSnippet(d, item);
                bindFolderLabel(d, item);
            }

            protected String nameOf(MailMessage item) {
                // getParsedFrom is called on each use and its result is dereferenced at once, so
                // all four sender getters throw NullPointerException if it returns null.
                return item.getParsedFrom().getName();
            }

            protected String emailOf(MailMessage item) {
                return item.getParsedFrom().getEmail();
            }

            protected List<String> emailsOf(MailMessage item) {
                final List<String> emails = item.getParsedFrom().getEmails();
                return emails;
            }

            protected String conciseOf(MailMessage mailMessage) {
                // getConciseArgument comes from the base provider and is passed through unchanged.
                return mailMessage.getParsedFrom().getAddrsConcise(getConciseArgument());
            }
        };
    }

    @Override
    public ItemProvider createDefaultItemProvider() {
        // Routing in this provider: bindFirstItem and bindFirstRaw go to the protected-folder path
        // through the base bindFirstItem. bindSecondItem and bindSecondRaw go to the
        // snippet-and-folder path through the base bindSecondItem. The other hooks keep their base
        // behaviour.
        return new AbstractThreadItem(context, settings, clickListener, longClickListener, avatarLoader, snippetLoader) {
            @Override
            protected String getTitle(MailItem item) {
                return conciseOf((MailMessage) item);
            }

            @Override
            protected String getName(MailItem item) {
                return nameOf((MailMessage) item);
            }

            @Override
            protected String getEmail(MailItem item) {
                return emailOf((MailMessage) item);
            }

            @Override
            protected List getEmails(MailItem item) {
                return emailsOf((MailMessage) item);
            }

            @Override
            public void bindFirstItem(View v, ItemHolder d, MailItem item, int position) {
                // No holder downcast is needed because the helpers here accept ItemHolder
                // directly; only the Raw forms cast the holder and the item from Object.
                bindProtectedFolder(v, d, (MailMessage) item, position);
            }

            @Override
            public void bindFirstRaw(View v, Object d, Object item, int position) {
                bindProtectedFolder(v, (ItemHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindSecondItem(View v, ItemHolder d, MailItem item, int position) {
                bindSnippetAndFolder(v, d, (MailMessage) item, position);
            }

            @Override
            public void bindSecondRaw(View v, Object d, Object item, int position) {
                bindSnippetAndFolder(v, (ItemHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindHeader(ItemHolder d, MailItem item) {
                bindHeader(d, (MailMessage) item);
            }

            public void bindHeader(ItemHolder d, MailMessage item) {
            }

            @Override
            public int getLayoutId() {
                return R.layout.thread_mail_list_item;
            }

            public void bindProtectedFolder(View v, ItemHolder<MessageViewHolder, MailMessage> d,
                                            MailMessage item, int position) {
                // The explicit super call keeps the override above from recursing. The protected
                // text and hidden folder label are then written over the base binding.
                super.bindFirstItem(v, d, item, position);
                showProtectedFolderLabel(d);
                hideSenderBadge(d);
            }

            public void bindSnippetAndFolder(View v, ItemHolder<MessageViewHolder, MailMessage> d,
                                             MailMessage item, int position) {
                // Base binding first, then the snippet text and folder label overwrite what it
                // wrote.
                super.bindSecondItem(v, d, item, position);
                bindSnippet(d, item);
                bindFolderLabel(d, item);
            }

            protected String nameOf(MailMessage item) {
                return item.getParsedFrom().getName();
            }

            protected String emailOf(MailMessage item) {
                return item.getParsedFrom().getEmail();
            }

            protected List<String> emailsOf(MailMessage item) {
                final List<String> emails = item.getParsedFrom().getEmails();
                return emails;
            }

            protected String conciseOf(MailMessage mailMessage) {
                return mailMessage.getParsedFrom().getAddrsConcise(getConciseArgument());
            }
        };
    }

    @Override
    public ItemProvider createSnippetsAvatarsItemProvider() {
        // Routing in this provider: bindFirst, bindFirstSnippets, bindSecondItem and bindSecondRaw
        // go to the folder-label path through the base bindFirstSnippets. bindFirstItem,
        // bindFirstRaw, bindSecond and bindSecondSnippets go to the protected-folder path through
        // the base bindSecondSnippets. Neither path calls bindSnippet, so snippet text here comes
        // only from the base binding or the protected-folder text.
        return new AbstractSnippetsAvatarItem(context, settings,
                clickListener, longClickListener, avatarLoader, snippetLoader) {
            @Override
            protected String getTitle(MailItem item) {
                return conciseOf((MailMessage) item);
            }

            @Override
            protected String getName(MailItem item) {
                return nameOf((MailMessage) item);
            }

            @Override
            protected String getEmail(MailItem item) {
                return emailOf((MailMessage) item);
            }

            @Override
            protected List getEmails(MailItem item) {
                return emailsOf((MailMessage) item);
            }

            @Override
            public void bindFirst(View v, SnippetContentHolder d, MailItem item, int position) {
                // The SnippetContentHolder parameter is downcast to SnippetsHolder, so a plain
                // SnippetContentHolder passed here throws ClassCastException.
                bindFolderLabel(v, (SnippetsHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindFirstItem(View v, ItemHolder d, MailItem item, int position) {
                bindProtectedFolder(v, (SnippetsHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindFirstRaw(View v, Object d, Object item, int position) {
                bindProtectedFolder(v, (SnippetsHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindSecond(View v, SnippetContentHolder d, MailItem item, int position) {
                bindProtectedFolder(v, (SnippetsHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindSecondItem(View v, ItemHolder d, MailItem item, int position) {
                bindFolderLabel(v, (SnippetsHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindSecondRaw(View v, Object d, Object item, int position) {
                bindFolderLabel(v, (SnippetsHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindSecondSnippets(View v, SnippetsHolder d, MailItem item, int position) {
                bindProtectedFolder(v, d, (MailMessage) item, position);
            }

            @Override
            public void bindHeader(ItemHolder d, MailItem item) {
                bindHeader(d, (MailMessage) item);
            }

            public void bindHeader(ItemHolder d, MailMessage item) {
            }

            @Override
            public int getLayoutId() {
                return R.layout.thread_mail_list_item_snippets_avatars;
            }

            @Override
            public void bindFirstSnippets(View v, SnippetsHolder d, MailItem item, int position) {
                bindFolderLabel(v, d, (MailMessage) item, position);
            }

            public void bindProtectedFolder(View v, SnippetsHolder<MessageViewHolder,
                    MailMessage> d, MailMessage item, int position) {
                // The explicit super call keeps the bindSecondSnippets override above from
                // recursing back into this method.
                super.bindSecondSnippets(v, d, item, position);
                showProtectedFolderLabel(d);
                hideSenderBadge(d);
            }

            public void bindFolderLabel(View v, SnippetsHolder<MessageViewHolder,
                    MailMessage> d, MailMessage item, int position) {
                super.bindFirstSnippets(v, d, item, position);
                // The qualified call is needed because this method's name hides the factory's
                // two-argument bindFolderLabel inside the anonymous class, so an unqualified call
                // would resolve to this four-argument overload and fail to compile.
                MailMessageViewFactory.this.bindFolderLabel(d, item);
            }

            protected String nameOf(MailMessage item) {
                return item.getParsedFrom().getName();
            }

            protected String emailOf(MailMessage item) {
                return item.getParsedFrom().getEmail();
            }

            protected List<String> emailsOf(MailMessage item) {
                final List<String> emails = item.getParsedFrom().getEmails();
                return emails;
            }

            protected String conciseOf(MailMessage mailMessage) {
                return mailMessage.getParsedFrom().getAddrsConcise(getConciseArgument());
            }
        };
    }

    @Override
    public ItemProvider createSnippetsItemProvider() {
        // Routing in this provider: bindFirstAvatars, bindSecondItem and bindSecondRaw go to the
        // folder-label path through the base bindFirstAvatars. bindFirstItem, bindFirstRaw and
        // bindSecondAvatars go to the protected-folder path through the base bindSecondAvatars.
        // Holders are cast to AvatarsSnippetHolder throughout.
        return new AbstractSnippetItem(context, settings, clickListener, longClickListener, avatarLoader, snippetLoader) {
            @Override
            protected String getTitle(MailItem item) {
                return conciseOf((MailMessage) item);
            }

            @Override
            protected String getName(MailItem item) {
                return nameOf((MailMessage) item);
            }

            @Override
            protected String getEmail(MailItem item) {
                return emailOf((MailMessage) item);
            }

            @Override
            protected List getEmails(MailItem item) {
                return emailsOf((MailMessage) item);
            }

            @Override
            public void bindFirstItem(View v, ItemHolder d, MailItem item, int position) {
                bindProtectedFolder(v, (AvatarsSnippetHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindFirstRaw(View v, Object d, Object item, int position) {
                bindProtectedFolder(v, (AvatarsSnippetHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindFirstAvatars(View v, AvatarsSnippetHolder d, MailItem item, int position) {
                bindFolderLabel(v, d, (MailMessage) item, position);
            }

            @Override
            public void bindSecondItem(View v, ItemHolder d, MailItem item, int position) {
                bindFolderLabel(v, (AvatarsSnippetHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindSecondRaw(View v, Object d, Object item, int position) {
                bindFolderLabel(v, (AvatarsSnippetHolder) d, (MailMessage) item, position);
            }

            @Override
            public void bindSecondAvatars(View v, AvatarsSnippetHolder d, MailItem item, int position) {
                bindProtectedFolder(v, d, (MailMessage) item, position);
            }

            @Override
            public void bindHeader(ItemHolder d, MailItem item) {
                bindHeader(d, (MailMessage) item);
            }

            public void bindHeader(ItemHolder d, MailMessage item) {
            }

            @Override
            public int getLayoutId() {
                return R.layout.thread_mail_list_item_snippets;
            }

            public void bindFolderLabel(View v, AvatarsSnippetHolder<MessageViewHolder, MailMessage> d,
                                        MailMessage item, int position) {
                super.bindFirstAvatars(v, d, item, position);
                // Qualified for the same reason as in the previous provider: the local
                // bindFolderLabel overload hides the factory method of that name.
                MailMessageViewFactory.this.bindFolderLabel(d, item);
            }

            public void bindProtectedFolder(View v, AvatarsSnippetHolder<MessageViewHolder, MailMessage> d,
                                            MailMessage item, int position) {
                // The explicit super call avoids re-entering the bindSecondAvatars override above;
                // the protected text and hidden folder label are then applied.
                super.bindSecondAvatars(v, d, item, position);
                showProtectedFolderLabel(d);
                hideSenderBadge(d);
            }

            protected String nameOf(MailMessage item) {
                return item.getParsedFrom().getName();
            }

            protected String emailOf(MailMessage item) {
                return item.getParsedFrom().getEmail();
            }

            protected List<String> emailsOf(MailMessage item) {
                final List<String> emails = item.getParsedFrom().getEmails();
                return emails;
            }

            protected String conciseOf(MailMessage mailMessage) {
                return mailMessage.getParsedFrom().getAddrsConcise(getConciseArgument());
            }
        };
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent) {
        // The helpers below read snippet and folderLabel from holder.viewHolder, which they type
        // as MessageViewHolder, so rows from these providers are expected to use the holder built
        // here.
        return new MessageViewHolder(parent);
    }

    private void hideSenderBadge(ItemHolder<MessageViewHolder, MailMessage> holder) {
        // Sets the folder label, not any other view, to GONE; every protected-folder path calls it
        // after writing the protected text.
        holder.viewHolder.folderLabel.setVisibility(View.GONE);
    }

    private void showProtectedFolderLabel(ItemHolder<MessageViewHolder, MailMessage> holder) {
        // The string is fetched from resources through the context on every call, so it follows
        // the context's current configuration.
        holder.viewHolder.snippet.setText(context.getString(R.string.message_in_protected_folder));
    }

    private void bindSnippet(ItemHolder<MessageViewHolder, MailMessage> holder, MailMessage item) {
        // Replaces the snippet text with the message's own snippet.
        holder.viewHolder.snippet.setText(item.getSnippet());
    }

    // Shows the folder name only for messages that lie outside the current folder.
    private void bindFolderLabel(ItemHolder<MessageViewHolder, MailMessage> holder, MailMessage item) {
        // The lookup runs before the condition, so it happens even when the message is in the
        // current folder, and it may return null.
        MailBoxFolder folder = commonDataManager.getFolder(accessCallBackHolder, item.getFolderId());
        // Example: a message with folder id 5 while the current id is 3, whose folder is found
        // with a non-empty name, shows the label. The same message viewed while the current id is
        // 5, a failed lookup, or an empty name hides it.
        if (item.getFolderId() != commonDataManager.getCurrentFolderId() && folder != null &&
                !TextUtils.isEmpty(folder.getName())) {
            holder.viewHolder.folderLabel.setVisibility(View.VISIBLE);
            // The emptiness check uses getName(), but the displayed text comes from
            // getName(context).
            holder.viewHolder.folderLabel.setText(folder.getName(context));
        } else {
            // Both branches set visibility explicitly, so the result never depends on the label's
            // previous state.
            holder.viewHolder.folderLabel.setVisibility(View.GONE);
        }
    }
}
