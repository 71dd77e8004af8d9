/*
 * Creates the four kinds of thread-list row providers by passing the same context, list config,
 * click and long-click listeners and two banner sources, in that order, to each provider's
 * constructor without overriding any binding, so rows keep the providers' own behaviour. Every
 * create call returns a new provider, and all of them share the references stored once in the
 * constructor. Row holders are plain BaseViewHolder instances wrapping the given parent.
 */
package ru.pelraro.fragments.adapter.threadlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.fragments.adapter.BannerSource;
import ru.pelraro.fragments.adapter.threadlist.ItemHolder;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractAvatarItem;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractSnippetItem;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractSnippetsAvatarItem;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractThreadItem;
import ru.pelraro.fragments.adapter.threadlist.provider.ItemProvider;

public class BasicItemFactory implements ItemViewFactory {
    private final Context context;
    private final ListConfig dataSource;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    /**
     * Two banner sources handed to every provider as its last two constructor arguments; first and
     * second must stay in this order because the providers take them by position.
     */
    private final BannerSource<ItemHolder> firstBinder;
    private final BannerSource<ItemHolder> secondBinder;

    public BasicItemFactory(Context context, ListConfig dataSource, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, BannerSource<ItemHolder> firstBinder, BannerSource<ItemHolder> secondBinder) {
        this.context = context;
        this.dataSource = dataSource;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.firstBinder = firstBinder;
        this.secondBinder = secondBinder;
    }

    @Override
    public ItemProvider createAvatarsItemProvider() {
        return new AbstractAvatarItem<>(context, dataSource, clickListener, longClickListener, firstBinder, secondBinder);
    }

    @Override
    public ItemProvider createDefaultItemProvider() {
        return new AbstractThreadItem<>(context, dataSource, clickListener, longClickListener, firstBinder, secondBinder);
    }

    @Override
    public ItemProvider createSnippetsAvatarsItemProvider() {
        return new AbstractSnippetsAvatarItem<>(context, dataSource, clickListener, longClickListener, firstBinder, secondBinder);
    }

    @Override
    public ItemProvider createSnippetsItemProvider() {
        return new AbstractSnippetItem<>(context, dataSource, clickListener, longClickListener, firstBinder, secondBinder);
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent) {
        // Returns a generic holder with no message-specific views, unlike factories whose rows
        // need extra fields such as folder and sender labels.
        return new BaseViewHolder(parent);
    }
}
