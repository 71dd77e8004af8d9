package ru.pelraro.fragments.adapter.threadlist.provider;

import android.content.Context;
import android.view.View;

import ru.pelraro.fragments.adapter.metathreads.holders.BaseMetaThreadHolder;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MetaThread;

/**
 * Provider of meta thread rows; each variant gives its layout and holder. A meta thread row binds the same
 * whether or not its folder is open to the user.
 */
public abstract class AbstractMetaThreadItem implements ItemProvider {
    /**
     * The same list is passed to every meta thread holder, which reads edit mode and the selection
     * from it.
     */
    private final ListConfig<MailListItem<?>> dataSource;

    public AbstractMetaThreadItem(Context context, ListConfig<MailListItem<?>> dataSource) {
        this.dataSource = dataSource;
    }

    public ListConfig<MailListItem<?>> getDataSource() {
        return dataSource;
    }

    /**
     * The holder must be a BaseMetaThreadHolder and the item a MetaThread; other types fail the
     * casts.
     */
    @Override
    public void onBindView(View view, Object holder, Object item, int position) {
        ((BaseMetaThreadHolder) holder).bind((MetaThread) item);
    }

    @Override
    public void bindFirstRaw(View view, Object holder, Object item, int position) {
        // Meta thread rows have no closed-folder form, so both entry points bind the same way.
        onBindView(view, holder, item, position);
    }

    @Override
    public void bindSecondRaw(View view, Object holder, Object item, int position) {
        onBindView(view, holder, item, position);
    }
}
