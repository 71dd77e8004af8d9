/*
 * Binds the avatar row: the plain row's sender, subject, flag, header mark and selection
 * background, plus an avatar that carries the item and row as tags and takes the provider's click
 * listeners. A closed folder's entry point binds with accessible false, which leaves the subject
 * empty. An openable row's entry point goes through bindFirst and bindContent with accessible
 * true. Subclasses override those two methods to add fields. The avatar then shows either a check
 * mark or the sender's loaded picture.
 */
package ru.pelraro.fragments.adapter.threadlist.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.BannerSource;
import ru.pelraro.fragments.adapter.threadlist.ContentHolder;
import ru.pelraro.fragments.adapter.threadlist.ItemHolder;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.fragments.adapter.threadlist.SnippetContentHolder;
import ru.pelraro.mailbox.content.MailItem;

/**
 * Provider of the row with the sender's avatar. The avatar toggles the row's selection on a tap; a selected row
 * shows a check mark in place of the avatar.
 */
public class AbstractAvatarItem<T extends MailItem<?>> extends AbstractThreadItem<T> {

    public AbstractAvatarItem(Context context, ListConfig dataSource, View.OnClickListener clickListener,
                              View.OnLongClickListener longClickListener, BannerSource<ItemHolder> firstBinder,
                              BannerSource<ItemHolder> secondBinder) {
        super(context, dataSource, clickListener, longClickListener, firstBinder, secondBinder);
    }

    @Override
    public int getLayoutId() {
        return R.layout.thread_mail_list_item_avatars;
    }

    @Override
    public Object createHolder(ViewGroup parent, Object item) {
        // The bind entry points cast the holder to SnippetContentHolder, so a subclass's holder
        // must extend it.
        return new SnippetContentHolder(parent);
    }

    @Override
    public void bindFirstItem(View view, ItemHolder holder, T item, int position) {
        // This is the closed-folder entry point; it goes to bindSecond, which binds with
        // accessible false.
        bindSecond(view, (SnippetContentHolder) holder, item, position);
    }

    @Override
    public void bindSecondItem(View view, ItemHolder holder, T item, int position) {
        // This is the openable entry point; it goes through bindFirst and then bindContent, so
        // overriding either of them changes the bound row.
        bindFirst(view, (SnippetContentHolder) holder, item, position);
    }

    public void bindFirst(View view, SnippetContentHolder holder, T item, int position) {
        bindContent(view, holder, item, position);
    }

    public void bindSecond(View view, SnippetContentHolder holder, T item, int position) {
        bindAvatarItem(view, holder, item, position, false);
    }

    public void bindContent(View view, ContentHolder holder, T item, int position) {
        bindAvatarItem(view, holder, item, position, true);
    }

    protected final void bindAvatarItem(View view, ContentHolder holder, T item, int position, boolean accessible) {
        bindItem(view, holder, item, position, accessible);
        holder.avatar.setTag(item);
        // The row view holds its position under this same key (set in bindItem), while the avatar
        // holds the row view itself.
        holder.avatar.setTag(R.id.mail_list, view);
        // The avatar gets the provider's listeners, while bindItem gave the row view listeners
        // that call the banner sources, so tapping the avatar and tapping the row do different
        // things.
        holder.avatar.setOnClickListener(getClickListener());
        holder.avatar.setOnLongClickListener(getLongClickListener());
        // Runs after bindItem so the avatar and the row background read the same selection state.
        bindAvatar(holder, item);
    }

    public void bindAvatar(ContentHolder holder, T item) {
        // Looks the item up by the string form of its id, the same key bindItem uses for the
        // background.
        if (getDataSource().isSelected(item.getId().toString())) {
            holder.avatar.setImageResource(R.drawable.ic_avatar_checked);
        } else {
            // Otherwise the picture is loaded for the sender's email, with the sender's name as
            // well.
            getAvatarLoaderFactory().forEmail(getEmail(item)).load(holder.avatar, getName(item), getContext(), null);
        }
    }
}
