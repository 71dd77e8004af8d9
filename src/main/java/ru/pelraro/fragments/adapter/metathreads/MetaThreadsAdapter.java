/*
 * Shows meta thread rows from a copied list, each row backed by an IconMetaThreadHolder kept in
 * the row view's tag. The holders get a ListConfig that selects nothing and never enters edit
 * mode. As a result, a tap always goes to the action listener and every icon shows at full
 * opacity. A call to onMailboxChanged, from whatever source, redraws all rows.
 */
package ru.pelraro.fragments.adapter.metathreads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.metathreads.holders.BaseMetaThreadHolder;
import ru.pelraro.fragments.adapter.metathreads.holders.IconMetaThreadHolder;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.mailbox.MailboxDispatcher;
import ru.pelraro.mailbox.MailboxObserver;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MetaThread;

/**
 * The meta threads shown above a folder's mails. Their selection is the screen's: a tap reports to the actions
 * listener, a long tap only redraws the screen's lists through the dispatcher.
 */
public class MetaThreadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MailboxObserver {
    private final Context context;
    private final MetaThreadActionListener actionListener;
    private final List<MetaThread> metaThreads = new ArrayList<>();
    /**
     * Null until setDispatcher; long taps before that have no effect.
     */
    private MailboxDispatcher dispatcher;

    /**
     * Selection stub: nothing is in the selection, setSelected ignores its call, no item matches
     * the header and edit mode is off.
     */
    private final ListConfig<MailListItem<?>> noSelection = new ListConfig<MailListItem<?>>() {
        @Override
        public boolean isNotInSelection(String id) {
            return true;
        }

        @Override
        public void setSelected(MailListItem<?> item, boolean select, boolean performListener) {
        }

        @Override
        public boolean isSelected(String id) {
            return false;
        }

        @Override
        public boolean matchesHeader(MailListItem<?> item) {
            return false;
        }

        @Override
        public boolean isEditMode() {
            return false;
        }
    };

    public MetaThreadsAdapter(Context context, MetaThreadActionListener actionListener) {
        this.context = context;
        this.actionListener = actionListener;
    }

    public void setDispatcher(MailboxDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setMetaThreads(List<MetaThread> metaThreads) {
        this.metaThreads.clear();
        // Copies the items, so later changes to the caller's list show only after the next call.
        this.metaThreads.addAll(metaThreads);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return metaThreads.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.full_meta_thread_layout, parent, false);
        // The selection listener ignores the thread and its new state and only asks the dispatcher
        // to notify.
        final IconMetaThreadHolder holder = new IconMetaThreadHolder(view, noSelection, new MetaThreadSelectionListener() {
            @Override
            public void onSelectionChanged(MetaThread thread, boolean isSelected) {
                if (dispatcher != null) {
                    dispatcher.notifyMailboxChanged();
                }
            }
        }, actionListener);
        RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(view) {
        };
        view.setTag(holder);
        return viewHolder;
    }

    /**
     * Reads back the holder stored by onCreateViewHolder and rebinds it to this position's meta
     * thread.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseMetaThreadHolder) holder.itemView.getTag()).bind(metaThreads.get(position));
    }

    @Override
    public void onMailboxChanged() {
        // Any change rebinds every row.
        notifyDataSetChanged();
    }
}
