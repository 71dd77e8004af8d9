/*
 * Merges a main adapter and placed adapters into one RecyclerView adapter by translating positions
 * on every call. locate walks the shown parts in placement order, counting main rows up to each
 * part's anchor and then the part's rows, to find the owning adapter and the position inside it.
 * Counts, view types, ids and binding go through it, and holder callbacks go through the view-type
 * encoding. One shared observer watches each distinct adapter until release detaches it.
 */
package ru.pelraro.fragments.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of a main adapter and other adapters placed among its rows: each placed adapter's rows stand
 * before the main row of its placement (after the main rows if the main list is shorter), in the order the
 * adapters were added. A change in any of them redraws the whole list.
 */
public class AdapterWrapper<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * View types are packed as adapter index times this span plus the adapter's own type, so each
     * wrapped adapter needs types in 0..99999.
     */
    private static final int TYPE_SPAN = 100000;

    private final RecyclerView.Adapter mainAdapter;
    @Nullable
    private final StrategyPositionConverter.CustomIdConverter mainIds;
    /**
     * Placements in the order set by addAdapter's index; one adapter may stand in several parts.
     */
    private final List<Part> parts = new ArrayList<>();
    /**
     * Distinct adapters with the main one first, at index 0, so its view types pass through
     * unchanged; entries are only appended, so an index never changes.
     */
    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    private final EndlessItem endlessItem = new EndlessItem();
    /**
     * A change in any wrapped adapter shifts wrapped positions in ways its own ranges don't map
     * to, so each event becomes a full redraw.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    private static class Part {
        final RecyclerView.Adapter adapter;
        @Nullable
        final StrategyPositionConverter.CustomIdConverter ids;
        final BannerPlacement placement;

        Part(RecyclerView.Adapter adapter, @Nullable StrategyPositionConverter.CustomIdConverter ids, BannerPlacement placement) {
            this.adapter = adapter;
            this.ids = ids;
            this.placement = placement;
        }
    }

    public AdapterWrapper(RecyclerView.Adapter mainAdapter, @Nullable StrategyPositionConverter.CustomIdConverter mainIds) {
        this.mainAdapter = mainAdapter;
        this.mainIds = mainIds;
        adapters.add(mainAdapter);
        mainAdapter.registerAdapterDataObserver(observer);
    }

    /**
     * Places the adapter of the converter at the placement; index orders it among the placed adapters.
     */
    public void addAdapter(int index, StrategyPositionConverter.CustomIdConverter converter, BannerPlacement placement) {
        addAdapter(index, converter.getAdapter(), converter, placement);
    }

    protected void addAdapter(int index, RecyclerView.Adapter adapter, @Nullable StrategyPositionConverter.CustomIdConverter ids,
                              BannerPlacement placement) {
        // An index past the end appends; for example, index 7 with 2 parts inserts at 2.
        parts.add(Math.min(index, parts.size()), new Part(adapter, ids, placement));
        // An adapter placed again is observed only once, so each of its changes redraws once and
        // release unregisters it once.
        if (!adapters.contains(adapter)) {
            adapters.add(adapter);
            adapter.registerAdapterDataObserver(observer);
        }
        notifyDataSetChanged();
    }

    /**
     * Hook for subclasses; a part whose adapter is hidden is left out of sortedParts and adds no
     * rows.
     */
    protected boolean isShown(RecyclerView.Adapter adapter) {
        return true;
    }

    /**
     * The adapter that shows the row at the position, and the row's position in it; null stands for the main adapter.
     */
    private Object[] locate(int position) {
        int mainCount = mainAdapter.getItemCount();
        int mainDone = 0;
        int remaining = position;
        for (Part part : sortedParts()) {
            // The anchor is the main row the part stands before, clamped to the main count and
            // never behind main rows already counted. Example: with 5 main rows, part A at 2 with
            // 3 rows and part B at 10 with 1 row, the order is main0, main1, A0 to A2, main2 to
            // main4, B0; position 3 gives A row 1 and position 8 gives B row 0.
            int anchor = Math.max(mainDone, Math.min(part.placement.getPosition(), mainCount));
            if (remaining < anchor - mainDone) {
                return new Object[]{null, mainDone + remaining};
            }
            remaining -= anchor - mainDone;
            mainDone = anchor;
            int count = part.adapter.getItemCount();
            if (remaining < count) {
                return new Object[]{part, remaining};
            }
            remaining -= count;
        }
        return new Object[]{null, mainDone + remaining};
    }

    private List<Part> sortedParts() {
        List<Part> sorted = new ArrayList<>();
        for (Part part : parts) {
            if (!isShown(part.adapter)) {
                continue;
            }
            int i = sorted.size();
            // Steps back only past strictly greater positions, so parts at the same position keep
            // their order in parts.
            while (i > 0 && sorted.get(i - 1).placement.getPosition() > part.placement.getPosition()) {
                i--;
            }
            sorted.add(i, part);
        }
        return sorted;
    }

    @Override
    public int getItemCount() {
        int count = mainAdapter.getItemCount();
        // Each shown part adds its adapter's full count, so an adapter placed at two positions
        // shows all its rows at both.
        for (Part part : sortedParts()) {
            count += part.adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Object[] place = locate(position);
        RecyclerView.Adapter adapter = adapterOf(place);
        // Example: the adapter at index 2 returning type 5 gives 200005, which onCreateViewHolder
        // splits back into adapter 2 and type 5.
        return adapters.indexOf(adapter) * TYPE_SPAN + adapter.getItemViewType((Integer) place[1]);
    }

    @Override
    public long getItemId(int position) {
        Object[] place = locate(position);
        StrategyPositionConverter.CustomIdConverter ids = place[0] == null ? mainIds : ((Part) place[0]).ids;
        if (ids == null) {
            return adapterOf(place).getItemId((Integer) place[1]);
        }
        Object id = ids.getCustomId((Integer) place[1]);
        // With a converter, numeric ids are used as they are and any other id object gives its
        // hashCode; without one, the owning adapter's own id is used.
        return id instanceof Number ? ((Number) id).longValue() : id.hashCode();
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return (VH) adapters.get(viewType / TYPE_SPAN).onCreateViewHolder(parent, viewType % TYPE_SPAN);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        Object[] place = locate(position);
        adapterOf(place).onBindViewHolder(holder, (Integer) place[1]);
        // Binding the last wrapped row tells the endless item that the end was reached.
        if (position == getItemCount() - 1) {
            endlessItem.onEndReached();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(VH holder) {
        // The holder's view type still carries the adapter index, so recycling reaches the adapter
        // that created the holder; attach and detach below route the same way.
        adapters.get(holder.getItemViewType() / TYPE_SPAN).onViewRecycled(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(VH holder) {
        adapters.get(holder.getItemViewType() / TYPE_SPAN).onViewAttachedToWindow(holder);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(VH holder) {
        adapters.get(holder.getItemViewType() / TYPE_SPAN).onViewDetachedFromWindow(holder);
    }

    private RecyclerView.Adapter adapterOf(Object[] place) {
        return place[0] == null ? mainAdapter : ((Part) place[0]).adapter;
    }

    /**
     * Watches whether the user scrolled to the end of this list.
     */
    @Nullable
    public EndlessItem getEndlessItem() {
        return endlessItem;
    }

    /**
     * Stops following the adapters of a list that is closed; the main mail adapter forgets its items.
     */
    public void release() {
        // Unregisters from every distinct adapter, so none of their later changes redraws this
        // list.
        for (RecyclerView.Adapter adapter : adapters) {
            adapter.unregisterAdapterDataObserver(observer);
        }
        if (mainAdapter instanceof BaseMailMessagesAdapter) {
            ((BaseMailMessagesAdapter) mainAdapter).release();
        }
    }
}
