/*
 * Builds an AdapterWrapper around the mail adapter from optional parts. The builder's adapter is
 * placed only when it is a PlateAdapter, then the meta threads adapter, both before mail row 0,
 * then the banners adapter once per builder placement. Banners are counted only when a strategy
 * that shows banners was given and disableBanners has not been called; plate and meta threads are
 * always shown.
 */
package ru.pelraro.fragments.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.adapter.metathreads.MetaThreadsAdapter;

/**
 * The mail list with what stands among its rows: the plate and the meta threads on top, and the banners at the
 * builder's placements unless the strategy or {@link #disableBanners()} keeps them out.
 */
public class BannersAdapterWrapper extends AdapterWrapper<RecyclerView.ViewHolder> {

    /**
     * The plate adapter (or another top adapter) and the banner placements of a wrapper.
     */
    public static class Builder {
        /**
         * Added to the list only when it is a PlateAdapter; any other adapter given here is
         * ignored.
         */
        private final RecyclerView.Adapter adapter;
        private final List<BannerPlacement> placements = new ArrayList<>();

        public Builder(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        public Builder addPlacement(BannerPlacement placement) {
            placements.add(placement);
            return this;
        }
    }

    @Nullable
    private final BannersAdapter bannersAdapter;
    @Nullable
    private final PlateController plateController;
    /**
     * Fixed at construction; with a null strategy, as in the one-argument constructor, banners
     * never show.
     */
    private final boolean bannersAllowed;
    /**
     * Only ever turned off, by disableBanners.
     */
    private boolean bannersEnabled = true;

    public BannersAdapterWrapper(BaseMailMessagesAdapter adapter, @Nullable StrategyPositionConverter.CustomIdConverter ids,
                                 @Nullable BannersAdapter bannersAdapter, @Nullable MetaThreadsAdapter metaThreadsAdapter,
                                 @Nullable DefaultStrategy strategy, @Nullable Builder builder) {
        super(adapter, ids);
        this.bannersAdapter = bannersAdapter;
        bannersAllowed = strategy != null && strategy.showsBanners();
        // The growing index keeps the order plate, meta threads, banners; plate and meta threads
        // share placement 0, and equal placements keep this order, so the plate rows come first.
        int index = 0;
        if (builder != null && builder.adapter instanceof PlateAdapter) {
            plateController = new PlateController();
            addAdapter(index++, builder.adapter, null, new BannerPlacement(0, 0));
        } else {
            plateController = null;
        }
        if (metaThreadsAdapter != null) {
            addAdapter(index++, metaThreadsAdapter, null, new BannerPlacement(0, 0));
        }
        if (bannersAdapter != null && builder != null) {
            for (BannerPlacement placement : builder.placements) {
                // The same banners adapter at every placement, so each placement shows all of its
                // rows.
                addAdapter(index++, bannersAdapter, null, placement);
            }
        }
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter adapter, BannersAdapter bannersAdapter, MetaThreadsAdapter metaThreadsAdapter,
                                 DefaultStrategy strategy, Builder builder) {
        this(adapter, null, bannersAdapter, metaThreadsAdapter, strategy, builder);
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter adapter, StrategyPositionConverter.CustomIdConverter ids,
                                 BannersAdapter bannersAdapter, MetaThreadsAdapter metaThreadsAdapter, Builder builder) {
        // Constructors without a strategy argument use a new DefaultStrategy, so its showsBanners
        // decides.
        this(adapter, ids, bannersAdapter, metaThreadsAdapter, new DefaultStrategy(), builder);
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter adapter, BannersAdapter bannersAdapter, MetaThreadsAdapter metaThreadsAdapter,
                                 Builder builder) {
        this(adapter, null, bannersAdapter, metaThreadsAdapter, new DefaultStrategy(), builder);
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter adapter, BannersAdapter bannersAdapter, MetaThreadsAdapter metaThreadsAdapter) {
        this(adapter, null, bannersAdapter, metaThreadsAdapter, new DefaultStrategy(), null);
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter adapter) {
        this(adapter, null, null, null, null, null);
    }

    @Override
    protected boolean isShown(RecyclerView.Adapter adapter) {
        // Only the banners adapter can be hidden; every other adapter counts as shown.
        return adapter != bannersAdapter || (bannersAllowed && bannersEnabled);
    }

    @Nullable
    public PlateController getPlateController() {
        return plateController;
    }

    @Nullable
    public BannersAdapter getBannersAdapter() {
        return bannersAdapter;
    }

    public void disableBanners() {
        bannersEnabled = false;
        // Row count and positions change once banners are hidden, so the whole list is redrawn.
        notifyDataSetChanged();
    }
}
