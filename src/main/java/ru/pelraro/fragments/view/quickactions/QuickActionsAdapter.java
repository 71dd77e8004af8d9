/*
 * Builds each row as a QuickActionView around the subclass's item view. On bind, it reopens a row
 * whose item key matches the stored open key. That key is set and cleared by the state listeners
 * rows receive when they open; opening a different row forces a full rebind, which closes the
 * previous one. Keys are compared with equals, so the subclass needs keys that stay stable across
 * updates, and a null key never counts as open.
 */
package ru.pelraro.fragments.view.quickactions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.fragments.view.quickactions.actions.QuickActionStateListener;

/**
 * A list adapter whose rows are {@link QuickActionView}s: each row shows its quick actions on a fling; one row at a
 * time is open, and it stays open across rebinding by its item key.
 */
public abstract class QuickActionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Key of the open row's item, or null when no row is open.
     */
    private Object openedKey;

    public QuickActionsAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        QuickActionView view = new QuickActionView(parent.getContext());
        view.setContentView(createItemView(view, viewType));
        // The subclass wraps the finished row in its holder; onBindViewHolder acts only on holders
        // whose itemView is such a row.
        return onCreateViewHolder(view, viewType);
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolder(QuickActionView parent, int viewType);

    public abstract View createItemView(ViewGroup parent, int viewType);

    public abstract QuickActions createQuickActions(int position, QuickActionStateListener listener);

    public abstract Object getItemKey(int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof QuickActionView) {
            // Matching by key rather than by position keeps the open row open after inserts or
            // removals shift positions.
            Object key = getItemKey(position);
            ((QuickActionView) holder.itemView).bind(this, position, key != null && key.equals(openedKey));
        }
    }

    /**
     * Hides the quick actions of the open row, if one is open.
     */
    public void closeQuickActions() {
        if (openedKey != null) {
            openedKey = null;
            // Rebinds every row; each bind hides its strip, and none reopens because no key
            // matches any more.
            notifyDataSetChanged();
        }
    }

    QuickActionStateListener createStateListener(int position) {
        final Object key = getItemKey(position);
        return new QuickActionStateListener() {
            @Override
            public void onOpened() {
                Object previous = openedKey;
                openedKey = key;
                // Only a change of open row needs a rebind, which closes the old row because its
                // key no longer matches; the first open and reopening the same row skip it.
                if (previous != null && !previous.equals(key)) {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onClosed() {
                // Only the row that is currently recorded may clear the key, so a stale row
                // closing late does not wipe a newer row's key.
                if (key != null && key.equals(openedKey)) {
                    openedKey = null;
                }
            }
        };
    }
}
