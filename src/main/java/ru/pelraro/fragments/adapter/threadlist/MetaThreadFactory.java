/*
 * Supplies meta-thread rows for the four list styles; each provider is an AbstractMetaThreadItem
 * over the shared data source that differs only in its layout resource and the holder class it
 * builds. Avatars uses the no-snippet layout with IconSelectionMetaThreadHolder, default the
 * no-avatar-no-snippet layout with CheckedMetaThreadHolder, snippets with avatars the full layout
 * with IconMetaThreadHolder, and snippets the no-avatar layout with CheckBoxMetaThreadHolder.
 * Every holder receives the provider's data source and both listener objects stored here.
 */
package ru.pelraro.fragments.adapter.threadlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadSelectionListener;
import ru.pelraro.fragments.adapter.metathreads.holders.BaseMetaThreadHolder;
import ru.pelraro.fragments.adapter.metathreads.holders.CheckBoxMetaThreadHolder;
import ru.pelraro.fragments.adapter.metathreads.holders.CheckedMetaThreadHolder;
import ru.pelraro.fragments.adapter.metathreads.holders.IconMetaThreadHolder;
import ru.pelraro.fragments.adapter.metathreads.holders.IconSelectionMetaThreadHolder;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.fragments.adapter.threadlist.provider.AbstractMetaThreadItem;
import ru.pelraro.fragments.adapter.threadlist.provider.ItemProvider;
import ru.pelraro.mailbox.content.MailListItem;

public class MetaThreadFactory implements ItemViewFactory {

    private final Context context;
    /**
     * Passed to every holder before threadCallbacks; the constructor takes these two in the
     * opposite order, so swapping arguments at a call site would not be caught when both types
     * line up.
     */
    private final MetaThreadSelectionListener threadActions;
    private final MetaThreadActionListener threadCallbacks;
    private final ListConfig<MailListItem<?>> dataSource;


    /**
     * All four arguments are marked non-null and kept for the life of the factory; each provider
     * created later reads them.
     */
    public MetaThreadFactory(@NonNull Context context,
                             @NonNull ListConfig<MailListItem<?>> dataSource,
                             @NonNull MetaThreadActionListener threadCallbacks,
                             @NonNull MetaThreadSelectionListener threadActions) {
        this.context = context;
        this.dataSource = dataSource;
        this.threadActions = threadActions;
        this.threadCallbacks = threadCallbacks;
    }

    @Override
    public ItemProvider createAvatarsItemProvider() {
        return new AbstractMetaThreadItem(context, dataSource) {
            @Override
            public Object createHolder(ViewGroup parent, Object item) {
                return createMetaThreadHolder(parent, item);
            }

            @Override
            public int getLayoutId() {
                return R.layout.no_snippet_meta_thread_layout;
            }

            public BaseMetaThreadHolder createMetaThreadHolder(ViewGroup parent, Object item) {
                // getDataSource() comes from the provider base class, which was constructed with
                // this factory's dataSource; the listeners are read from the enclosing factory.
                return new IconSelectionMetaThreadHolder(parent, getDataSource(), MetaThreadFactory.this.threadActions, MetaThreadFactory.this.threadCallbacks);
            }
        };
    }

    @Override
    public ItemProvider createDefaultItemProvider() {
        return new AbstractMetaThreadItem(context, dataSource) {
            @Override
            public Object createHolder(ViewGroup parent, Object item) {
                return createMetaThreadHolder(parent, item);
            }

            @Override
            public int getLayoutId() {
                return R.layout.no_avatar_no_snippet_meta_thread_layout;
            }

            public BaseMetaThreadHolder createMetaThreadHolder(ViewGroup parent, Object item) {
                return new CheckedMetaThreadHolder(parent, getDataSource(), MetaThreadFactory.this.threadActions, MetaThreadFactory.this.threadCallbacks);
            }
        };
    }

    @Override
    public ItemProvider createSnippetsAvatarsItemProvider() {
        return new AbstractMetaThreadItem(context, dataSource) {
            @Override
            public Object createHolder(ViewGroup parent, Object item) {
                return createMetaThreadHolder(parent, item);
            }

            @Override
            public int getLayoutId() {
                return R.layout.full_meta_thread_layout;
            }

            public BaseMetaThreadHolder createMetaThreadHolder(ViewGroup parent, Object item) {
                return new IconMetaThreadHolder(parent, getDataSource(), MetaThreadFactory.this.threadActions, MetaThreadFactory.this.threadCallbacks);
            }
        };
    }

    @Override
    public ItemProvider createSnippetsItemProvider() {
        return new AbstractMetaThreadItem(context, dataSource) {
            @Override
            public Object createHolder(ViewGroup parent, Object item) {
                return createMetaThreadHolder(parent, item);
            }

            @Override
            public int getLayoutId() {
                return R.layout.no_avatar_meta_thread_layout;
            }

            public BaseMetaThreadHolder createMetaThreadHolder(ViewGroup parent, Object item) {
                return new CheckBoxMetaThreadHolder(parent, getDataSource(), MetaThreadFactory.this.threadActions, MetaThreadFactory.this.threadCallbacks);
            }
        };
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent) {
        // No BaseViewHolder is made here; meta-thread holders are created by each provider's
        // createHolder above, and null is returned instead.
        return null;
    }
}
