/*
 * Reports a scroll impression for an ad banner at most once. On every scroll and every adapter
 * item change, the subclass fills in the banner's visible rectangle. When the banner is shown and
 * at least half its height is visible, a show-on-scroll tracking request is sent for its current
 * provider. The state then becomes COMPLETED, and onScrolled returns that state to the scroll
 * registry. Removing the adapter's items also completes the listener without tracking.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.graphics.RectF;

import com.nobu_games.android.view.web.MailMessageContainer;
import com.nobu_games.android.view.web.ScrollRegistry;

import ru.pelraro.fragments.adapter.AdapterItemsListener;
import ru.pelraro.fragments.adapter.BannerLoader;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

abstract class BannerScrollListener implements ScrollRegistry.OnScrollListener, AdapterItemsListener {

    private final BannerLoader adapter;
    private final RectF visibleRect = new RectF();
    private final Advertising.Location location;
    private final DataManager dataManager;

    /**
     * Starts as LISTENING and only ever moves to COMPLETED, never back, so the tracking request
     * fires at most once per instance.
     */
    private ScrollRegistry.ListenerState state = ScrollRegistry.ListenerState.LISTENING;

    BannerScrollListener(Context context, Advertising.Location location, BannerLoader adapter) {
        this.location = location;
        this.adapter = adapter;
        // Registered as the adapter's items listener so that item changes re-run the visibility
        // check even when nothing scrolls.
        this.adapter.setItemsListener(this);
        dataManager = CommonDataManager.from(context);
    }

    @Override
    public ScrollRegistry.ListenerState onScrolled(MailMessageContainer viewContainer, int x, int y) {
        trackScroll();
        return state;
    }

    private void trackScroll() {
        BannersAdapter.BannerHolder holder = adapter.getBannerHolder();
        if (holder != null) {
            // The subclass writes the visible part of the holder's view into visibleRect. The same
            // RectF is reused on every call.
            applyScroll(holder, visibleRect);
            if (isListening() && isBannerVisible()) {
                dataManager.getAdsManager().tracker(location)
                        .trackAdsProviders(adapter.getBanner().getCurrentProvider())
                        .showOnScroll()
                        .requestSync();
                state = ScrollRegistry.ListenerState.COMPLETED;
            }
        }
    }

    abstract void applyScroll(BannersAdapter.BannerHolder holder, RectF visibleRect);

    private boolean isListening() {
        return state == ScrollRegistry.ListenerState.LISTENING;
    }

    private boolean isBannerVisible() {
        // Example: a banner 200 px tall counts as visible once its visible rectangle is at least
        // 100 px high.
        return adapter.isBannerShown() && visibleRect.height() >= 0.5 * adapter.getBannerHolder().itemView.getHeight();
    }

    @Override
    public void onItemsChanged() {
        trackScroll();
    }

    @Override
    public void onItemsRemoved() {
        state = ScrollRegistry.ListenerState.COMPLETED;
    }
}
