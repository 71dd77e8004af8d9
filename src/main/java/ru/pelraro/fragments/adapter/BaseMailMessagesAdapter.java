/*
 * Holds the shown items in its own list and the selection keyed by id string, and builds each row
 * as a FrameLayout whose inner layout and item holder come from one of four row providers. The
 * provider is picked on each bind from the avatar and snippet settings, and the same settings
 * offset the view type, so rows of different layouts are not reused for each other. Every
 * selection change goes through updateSelection or clearSelection, which report counts to the
 * listener, and onMailboxChanged answers with a full redraw.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.fragments.adapter.threadlist.ItemHolder;
import ru.pelraro.fragments.adapter.threadlist.ListConfig;
import ru.pelraro.fragments.adapter.threadlist.holder.BaseViewHolder;
import ru.pelraro.fragments.adapter.threadlist.provider.ItemProvider;
import ru.pelraro.fragments.mailbox.MailItemsProvider;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.view.quickactions.QuickActionView;
import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.MailboxLogic;
import ru.pelraro.mailbox.MailboxObserver;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.header.HeaderInfo;

/**
 * Base of the mail list adapters: holds the shown items and the selection (the list is in edit mode while
 * something is selected), and binds each row with the row provider that the avatar and snippet settings choose.
 * A change of edit mode is reported to the mailbox logic, which redraws every list of the screen.
 */
public abstract class BaseMailMessagesAdapter<T extends MailListItem<?>, VH extends BaseViewHolder> extends QuickActionsAdapter
        implements ListConfig<T>, MailboxObserver, MailItemsProvider {

    /**
     * Tells whether an item is the one it looks for.
     */
    public interface ItemMatcher<T> {
        boolean isMatches(T item);
    }

    /**
     * Told how many items were selected before and after a change of the selection.
     */
    public interface SelectionChangeListener {
        void onSelectionCountChanged(int previousCount, int count);
    }

    /**
     * Makes what the quick actions of a row do for the mail with the id.
     */
    public interface QuickActionsFactory {
        View.OnClickListener createArchiveAction(String id);

        View.OnClickListener createDeleteAction(String id);

        View.OnClickListener createUnspamAction(String id);

        View.OnClickListener createSpamAction(String id);

        View.OnClickListener createMoveAction(String id);

        View.OnClickListener createFlagAction(MarkOperation operation, String id);

        View.OnClickListener createReadAction(MarkOperation operation, String id);
    }

    /**
     * The selected items by their ids, in the order they were selected.
     */
    public static class Selection<T> {
        /**
         * Insertion-ordered, so getIds returns ids in selection order; selecting the same id again
         * replaces its item without adding an entry.
         */
        private final Map<String, T> items = new LinkedHashMap<>();

        public int getSelectedCount() {
            return items.size();
        }

        public boolean isSelected(String id) {
            return items.containsKey(id);
        }

        public T get(String id) {
            return items.get(id);
        }

        public List<String> getIds() {
            // A copy, so callers may change it without touching the selection.
            return new ArrayList<>(items.keySet());
        }
    }

    /**
     * Default matcher that matches no item, so matchesHeader stays false until setHeader is
     * called.
     */
    private static final ItemMatcher<Object> NO_HEADER = new ItemMatcher<Object>() {
        @Override
        public boolean isMatches(Object item) {
            return false;
        }
    };

    /**
     * No-op listener used in place of null, so updateSelection and clearSelection can call the
     * listener without checks.
     */
    private static final SelectionChangeListener NO_LISTENER = new SelectionChangeListener() {
        @Override
        public void onSelectionCountChanged(int previousCount, int count) {
        }
    };

    private final MailboxLogic logic;
    /**
     * The adapter's own list, filled by setItems; the caller's list is copied, not kept.
     */
    private final List<T> items = new ArrayList<>();
    private final Selection<T> selection = new Selection<>();
    @SuppressWarnings("unchecked")
    private ItemMatcher<T> headerMatcher = (ItemMatcher) NO_HEADER;
    private SelectionChangeListener selectionChangeListener = NO_LISTENER;
    private QuickActionsFactory quickActionsFactory;

    public BaseMailMessagesAdapter(Context context, MailboxLogic logic) {
        super(context);
        this.logic = logic;
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getListItem(int position) {
        return items.get(position);
    }

    @Override
    public Object getItemKey(int position) {
        return getListItem(position).getId();
    }

    public <I> List<I> getItemsOfType(Class<I> type) {
        List<I> result = new ArrayList<>();
        for (T item : items) {
            if (type.isInstance(item)) {
                result.add(type.cast(item));
            }
        }
        return result;
    }

    @Override
    public <I> List<I> getItemsOfType(Class<I> type, List<String> ids) {
        List<I> result = new ArrayList<>();
        for (T item : items) {
            // An item matches when its id's string form is in ids; contains scans the list, so the
            // cost grows with items times ids.
            if (type.isInstance(item) && ids.contains(item.getId().toString())) {
                result.add(type.cast(item));
            }
        }
        return result;
    }

    /**
     * The view type is the item's own type plus the row layout (bit 0: avatars, bit 1: snippets).
     */
    @Override
    public int getItemViewType(int position) {
        // Example: mail type 4 with avatars on and snippets off gives 5. Mail types need gaps of
        // at least 4 for the sums to stay distinct, and a settings change yields new types, so
        // rows built for the old layout are not reused.
        return getMailItemViewType(position) + getAppearanceMode();
    }

    private int getAppearanceMode() {
        return (BaseSettingsActivity.isAvatarEnabled(getContext()) ? 1 : 0)
                + (BaseSettingsActivity.isSnippetsEnabled(getContext()) ? 2 : 0);
    }

    protected int getViewTypeOffset() {
        return 0;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // An empty full-width container; the provider's layout is put into it on bind, so one
        // holder type can take any row layout.
        FrameLayout view = new FrameLayout(parent.getContext());
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(QuickActionView parent, int viewType) {
        VH holder = createMailViewHolder(parent, viewType);
        // A subclass that returns null still gets a plain BaseViewHolder.
        return holder != null ? holder : new BaseViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The superclass binds its quick-action part first.
        super.onBindViewHolder(holder, position);
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        T item = getListItem(position);
        ItemProvider provider = getProvider(position);
        View view = viewHolder.setLayout(provider.getLayoutId());
        Object itemHolder = viewHolder.getItemHolder();
        // The item holder is made once per view holder and reused on later binds; an ItemHolder
        // also gets a link back to its view holder.
        if (itemHolder == null) {
            itemHolder = provider.createHolder((ViewGroup) view, item);
            if (itemHolder instanceof ItemHolder) {
                ((ItemHolder) itemHolder).viewHolder = viewHolder;
            }
            viewHolder.setItemHolder(itemHolder);
        }
        // Accessible items are bound with bindSecondRaw, all others with bindFirstRaw.
        if (isItemAccessible(item)) {
            provider.bindSecondRaw(view, itemHolder, item, position);
        } else {
            provider.bindFirstRaw(view, itemHolder, item, position);
        }
    }

    private ItemProvider getProvider(int position) {
        // Modes 1 to 3 follow the bits of getAppearanceMode; mode 0, with both settings off, uses
        // the status provider.
        switch (getAppearanceMode()) {
            case 1:
                return getAvatarProvider(position);
            case 2:
                return getSnippetProvider(position);
            case 3:
                return getContentProvider(position);
            default:
                return getStatusProvider(position);
        }
    }

    /**
     * Row with avatar and snippet.
     */
    protected abstract ItemProvider getContentProvider(int position);

    /**
     * Row with avatar, without snippet.
     */
    protected abstract ItemProvider getAvatarProvider(int position);

    /**
     * Row with snippet, without avatar.
     */
    protected abstract ItemProvider getSnippetProvider(int position);

    /**
     * Row with neither.
     */
    protected abstract ItemProvider getStatusProvider(int position);

    protected abstract boolean isItemAccessible(T item);

    protected abstract int getMailItemViewType(int position);

    protected abstract VH createMailViewHolder(ViewGroup parent, int viewType);

    protected abstract ItemMatcher<T> createHeaderMatcher(HeaderInfo info);

    protected abstract boolean isMailItem(T item);

    /**
     * Marks the row of the mail that is open.
     */
    public void setHeader(HeaderInfo info) {
        // Redraws the list so both the previously marked row and the newly matched row change.
        headerMatcher = createHeaderMatcher(info);
        notifyDataSetChanged();
    }

    protected ItemMatcher<T> getHeaderMatcher() {
        return headerMatcher;
    }

    @Override
    public boolean matchesHeader(T item) {
        return headerMatcher.isMatches(item);
    }

    public Selection<T> getSelection() {
        return selection;
    }

    public int getCheckedCount() {
        return selection.getSelectedCount();
    }

    @Override
    public boolean isEditMode() {
        return selection.getSelectedCount() > 0;
    }

    @Override
    public boolean isSelected(String id) {
        return selection.isSelected(id);
    }

    @Override
    public boolean isNotInSelection(String id) {
        // Items put in the selection are never null, since updateSelection reads their id first,
        // so this agrees with !isSelected.
        return selection.get(id) == null;
    }

    @Override
    public void setSelected(T item, boolean select, boolean performListener) {
        updateSelection(item, select, performListener, true);
    }

    protected void setItemSelected(T item, boolean select, boolean performListener) {
        updateSelection(item, select, performListener, false);
    }

    /**
     * Selects or deselects the item; the listener hears the counts when asked to, and the list is redrawn when
     * asked to or when edit mode starts or ends.
     */
    protected void updateSelection(T item, boolean select, boolean performListener, boolean refresh) {
        int previousCount = selection.getSelectedCount();
        // The id's string form is the key, the same one that isSelected and getIds use.
        String id = item.getId().toString();
        if (select) {
            selection.items.put(id, item);
        } else {
            selection.items.remove(id);
        }
        int count = selection.getSelectedCount();
        // With performListener set, the listener is told even when the count did not change, for
        // example when deselecting an id that was not selected.
        if (performListener) {
            selectionChangeListener.onSelectionCountChanged(previousCount, count);
        }
        // Crossing zero enters or leaves edit mode, so the mailbox logic is notified; otherwise
        // refresh alone decides. Example: 0 to 1 notifies the logic, 1 to 2 via setSelected
        // redraws this list, and 1 to 2 via setItemSelected redraws nothing.
        if ((previousCount == 0) != (count == 0)) {
            logic.notifyMailboxChanged();
        } else if (refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Ends edit mode.
     */
    public void clearSelection() {
        int previousCount = selection.getSelectedCount();
        selection.items.clear();
        // Nothing is reported when the selection was already empty; otherwise the listener always
        // hears the drop to 0.
        if (previousCount > 0) {
            selectionChangeListener.onSelectionCountChanged(previousCount, 0);
            logic.notifyMailboxChanged();
        }
    }

    public SelectionChangeListener getSelectionChangeListener() {
        return selectionChangeListener;
    }

    public void setSelectionChangeListener(SelectionChangeListener listener) {
        // Null restores the no-op listener.
        selectionChangeListener = listener != null ? listener : NO_LISTENER;
    }

    /**
     * A tap on a row while another row shows its quick actions first hides them.
     */
    protected void cancelSelectActions() {
        closeQuickActions();
    }

    public QuickActionsFactory getQuickActionsFactory() {
        return quickActionsFactory;
    }

    public void setQuickActionsFactory(QuickActionsFactory quickActionsFactory) {
        this.quickActionsFactory = quickActionsFactory;
    }

    @Override
    public void onMailboxChanged() {
        // Any mailbox change redraws every row, so the rows pick up edit mode and the current
        // settings.
        notifyDataSetChanged();
    }

    /**
     * Forgets the items and the selection of a list that is closed.
     */
    public void release() {
        // Clears without notifying the list or the mailbox logic, and puts the no-op listener
        // back.
        items.clear();
        selection.items.clear();
        setSelectionChangeListener(null);
    }
}
