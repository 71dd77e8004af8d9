/*
 * Drives one ad banner in a list. The constructor picks a binder for the banner's current
 * provider, and rows bound to the loader are handed to that binder. The binder's events come back
 * through one inner listener to the loader's two listeners. When no binder fits the provider, a
 * native row only shows its loading state. The stored holder, the enabled flag and the binder are
 * the shared state: refresh swaps the binder and then reapplies the flag and the holder, and
 * unbinding the current row releases the binder.
 */
package ru.pelraro.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * Loads the ad of one banner through the binder of its current provider (the app's own server or Google; other
 * networks are not part of this build, and their banners keep the loading look) and shows it in the rows it is bound to.
 */
public class BannerLoader implements BannerController {

    /**
     * Told about the loader's banner: all of it has defaults, a listener takes what it needs.
     */
    public interface BannerLoaderListener {
        default void onBannerReady(BannerLoader loader) {
        }

        default void onLoaderAttached(BannerLoader loader) {
        }

        default void onBannerChanged(AdvertisingBanner banner) {
        }
    }

    private final Context context;
    private final AdvertisingBanner banner;
    private final Advertising.Location location;
    private BannerLoaderListener listener;
    private AdapterItemsListener itemsListener;
    private BaseBannerBinder<BannersAdapter.NativeAdHolder> binder;
    private BannersAdapter.BannerHolder holder;
    private boolean enabled = true;

    /**
     * Passed to every binder this loader creates. A change first tells the loader listener that
     * the banner is ready and then tells the items listener, while a removal goes to the items
     * listener only. Either listener may be unset, and events that arrive before the setters are
     * called are dropped.
     */
    private final AdapterItemsListener binderListener = new AdapterItemsListener() {
        @Override
        public void onItemsChanged() {
            if (listener != null) {
                listener.onBannerReady(BannerLoader.this);
            }
            if (itemsListener != null) {
                itemsListener.onItemsChanged();
            }
        }

        @Override
        public void onItemsRemoved() {
            if (itemsListener != null) {
                itemsListener.onItemsRemoved();
            }
        }
    };

    /**
     * The binder is built here, before any listener can be set; binderListener is already assigned
     * because field initializers run before the constructor body.
     */
    public BannerLoader(Context context, Activity activity, AdvertisingBanner banner, Advertising.Location location) {
        this.context = context;
        this.banner = banner;
        this.location = location;
        binder = createBinder();
    }

    /**
     * Both server types map to RbBannerBinder and both Google types to GoogleBannerBinder. No
     * provider, or any other type, gives null, and the loader then never counts as loaded.
     */
    private BaseBannerBinder<BannersAdapter.NativeAdHolder> createBinder() {
        AdsProvider provider = banner.getCurrentProvider();
        if (provider == null) {
            return null;
        }
        switch (provider.getType()) {
            case RB_SERVER:
            case RB_SERVER_BIG:
                return new RbBannerBinder(context, banner, location, binderListener);
            case GOOGLE_BIG:
            case GOOGLE_DFP:
                return new GoogleBannerBinder(context, banner, location, binderListener);
            default:
                return null;
        }
    }

    public void setListener(BannerLoaderListener listener) {
        this.listener = listener;
    }

    public void setItemsListener(AdapterItemsListener itemsListener) {
        this.itemsListener = itemsListener;
    }

    public AdvertisingBanner getBanner() {
        return banner;
    }

    public AdsProvider getAdsProvider() {
        return banner.getCurrentProvider();
    }

    public BannersAdapter.BannerHolder getBannerHolder() {
        return holder;
    }

    /**
     * Whether the banner's ad is loaded and shown in a row.
     */
    public boolean isBannerShown() {
        return holder != null && isLoaded();
    }

    /**
     * Shows the banner in the row from now on (the read screen's single row).
     */
    public void setHolder(BannersAdapter.NativeAdHolder holder) {
        bindHolder(holder);
    }

    @Override
    public Object getContent() {
        return isLoaded() ? binder : null;
    }

    @Override
    public boolean isLoaded() {
        return binder != null && binder.hasNativeAd();
    }

    @Override
    public Bundle getExtras() {
        Bundle extras = new Bundle();
        if (isLoaded()) {
            extras.putString("description", binder.getDescription());
        }
        return extras;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The flag is kept even without a binder, so that refresh can apply it to the next binder;
        // enabling also asks the binder to load if it has not yet.
        this.enabled = enabled;
        if (binder != null) {
            binder.setAdEnabled(enabled);
            if (enabled) {
                binder.loadIfNeeded();
            }
        }
    }

    @Override
    public void bindHolder(BannersAdapter.BannerHolder holder) {
        // The holder must not be null, because its currentBanner is written next. Only a
        // NativeAdHolder reaches the binder, or shows the loading look when there is no binder;
        // any other holder is only recorded and marked.
        this.holder = holder;
        holder.currentBanner = banner;
        if (binder != null && holder instanceof BannersAdapter.NativeAdHolder) {
            binder.setHolder((BannersAdapter.NativeAdHolder) holder);
        } else if (holder instanceof BannersAdapter.NativeAdHolder) {
            ((BannersAdapter.NativeAdHolder) holder).showLoading();
        }
    }

    @Override
    public void unbindHolder(BannersAdapter.BannerHolder holder) {
        // Only the row this loader holds counts. Releasing also reports the items as removed to
        // the items listener, and the binder field itself is not cleared.
        if (this.holder == holder) {
            release();
            this.holder = null;
        }
    }

    @Override
    public void bindAll() {
        if (holder != null) {
            bindHolder(holder);
        }
    }

    /**
     * Takes the ad of the banner's current provider anew and tells the listener to show the banner again.
     */
    @Override
    public void refresh() {
        // The old binder is released before the provider is read again, since it may now be of
        // another type. The stored flag is applied to the new binder before it gets the row.
        if (binder != null) {
            binder.release();
        }
        binder = createBinder();
        setEnabled(enabled);
        if (listener != null) {
            listener.onLoaderAttached(this);
        }
        bindAll();
    }

    @Override
    public void release() {
        if (binder != null) {
            binder.release();
        }
        if (itemsListener != null) {
            itemsListener.onItemsRemoved();
        }
    }
}
