/*
 * Binds the snippet row with no avatar: the plain row's sender, subject, flag, header mark and
 * background, plus the snippet line. A closed folder's entry point binds with accessible false,
 * which empties both the subject and the snippet. An openable row goes through bindFirstAvatars to
 * bindAvatarsSnippet with accessible true. The holder is an AvatarsSnippetHolder, which every
 * entry point casts to.
 */
package ru.pelraro.fragments.adapter.threadlist.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.BannerSource;
import ru.pelraro.fragments.adapter.threadlist.AvatarsSnippetHolder;
import ru.pelraro.fragments.adapter.threadlist.ItemHolder;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.mailbox.content.MailItem;

/**
 * Provider of the row with the snippet and no avatar; a closed folder's row leaves the snippet empty.
 */
public class AbstractSnippetItem<T extends MailItem<?>> extends AbstractThreadItem<T> {

    public AbstractSnippetItem(Context context, ListConfig dataSource, View.OnClickListener clickListener,
                               View.OnLongClickListener longClickListener, BannerSource<ItemHolder> firstBinder,
                               BannerSource<ItemHolder> secondBinder) {
        super(context, dataSource, clickListener, longClickListener, firstBinder, secondBinder);
    }

    @Override
    public int getLayoutId() {
        return R.layout.thread_mail_list_item_snippets;
    }

    @Override
    public Object createHolder(ViewGroup parent, Object item) {
        // The casts in bindFirstItem and bindSecondItem depend on this holder class.
        return new AvatarsSnippetHolder(parent);
    }

    @Override
    public void bindFirstItem(View view, ItemHolder holder, T item, int position) {
        // This is the closed-folder entry point; it reaches bindSnippetItem with accessible false.
        bindSecondAvatars(view, (AvatarsSnippetHolder) holder, item, position);
    }

    @Override
    public void bindSecondItem(View view, ItemHolder holder, T item, int position) {
        // This is the openable entry point; it reaches bindSnippetItem with accessible true.
        bindFirstAvatars(view, (AvatarsSnippetHolder) holder, item, position);
    }

    public void bindFirstAvatars(View view, AvatarsSnippetHolder holder, T item, int position) {
        bindAvatarsSnippet(view, holder, item, position);
    }

    public void bindSecondAvatars(View view, AvatarsSnippetHolder holder, T item, int position) {
        bindSnippetItem(view, holder, item, position, false);
    }

    public void bindAvatarsSnippet(View view, AvatarsSnippetHolder holder, T item, int position) {
        bindSnippetItem(view, holder, item, position, true);
    }

    private void bindSnippetItem(View view, AvatarsSnippetHolder holder, T item, int position, boolean accessible) {
        bindItem(view, holder, item, position, accessible);
        // The call always runs, with an empty string for a closed folder, so no snippet stays from
        // an item bound earlier into the same views.
        holder.snippet.setText(accessible ? item.getSnippet() : "");
    }
}
