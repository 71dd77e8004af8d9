/*
 * Binds the full row by reusing the avatar provider's binding and adding the snippet line. The
 * three avatar-level hooks are overridden here: bindFirst, bindSecond and bindContent. Each casts
 * to SnippetsHolder and ends in bindSnippetsItem. On an openable row, the path bindFirst,
 * bindFirstSnippets, bindSnippets passes accessible true. On a closed folder, the path bindSecond,
 * bindSecondSnippets passes false, and both the subject and the snippet stay empty.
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
import ru.pelraro.fragments.adapter.threadlist.SnippetsHolder;
import ru.pelraro.mailbox.content.MailItem;

/**
 * Provider of the full row: avatar, sender, subject and the snippet, which a closed folder's row leaves empty.
 */
public class AbstractSnippetsAvatarItem<T extends MailItem<?>> extends AbstractAvatarItem<T> {

    public AbstractSnippetsAvatarItem(Context context, ListConfig dataSource, View.OnClickListener clickListener,
                                      View.OnLongClickListener longClickListener, BannerSource<ItemHolder> firstBinder,
                                      BannerSource<ItemHolder> secondBinder) {
        super(context, dataSource, clickListener, longClickListener, firstBinder, secondBinder);
    }

    @Override
    public int getLayoutId() {
        return R.layout.thread_mail_list_item_snippets_avatars;
    }

    @Override
    public Object createHolder(ViewGroup parent, Object item) {
        // A SnippetsHolder is also a SnippetContentHolder, so the parent's casts still hold as
        // well as the casts here.
        return new SnippetsHolder(parent);
    }

    @Override
    public void bindFirst(View view, SnippetContentHolder holder, T item, int position) {
        bindFirstSnippets(view, (SnippetsHolder) holder, item, position);
    }

    @Override
    public void bindSecond(View view, SnippetContentHolder holder, T item, int position) {
        bindSecondSnippets(view, (SnippetsHolder) holder, item, position);
    }

    @Override
    public void bindContent(View view, ContentHolder holder, T item, int position) {
        // This is overridden too, so any caller of bindContent also fills the snippet rather than
        // only the avatar row.
        bindSnippets(view, (SnippetsHolder) holder, item, position);
    }

    public void bindFirstSnippets(View view, SnippetsHolder holder, T item, int position) {
        bindSnippets(view, holder, item, position);
    }

    public void bindSecondSnippets(View view, SnippetsHolder holder, T item, int position) {
        // Takes the closed-folder path: avatar and row bound, with the subject and snippet left
        // empty.
        bindSnippetsItem(view, holder, item, position, false);
    }

    public void bindSnippets(View view, SnippetsHolder holder, T item, int position) {
        bindSnippetsItem(view, holder, item, position, true);
    }

    private void bindSnippetsItem(View view, SnippetsHolder holder, T item, int position, boolean accessible) {
        // Binds the avatar, tags, listeners and base row fields before the snippet is set.
        bindAvatarItem(view, holder, item, position, accessible);
        // The text is always set, with an empty string for a closed folder, so an earlier item's
        // snippet does not remain.
        holder.snippet.setText(accessible ? item.getSnippet() : "");
    }
}
