/*
 * Connects a BannerLoader to a host screen, through Callback, to show one ad while reading an
 * email. The constructor creates the loader from the activity and registers this adapter as its
 * listener. When the loader is attached, or showBanner is called, and the callback allows it, the
 * adapter picks a BannerType from the provider type. It then gets or creates that type's holder,
 * passes the holder and the loader to the callback, and finally sets the holder on the loader.
 * BannerType maps each kind to a layout and a holder class.
 */
package ru.pelraro.fragments.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;

public class ReadEmailAdAdapter implements BannerLoader.BannerLoaderListener, BannerEventListener {
    @NonNull
    private final BannerLoader mBannerLoader;
    @NonNull
    private final Callback mCallback;
    @NonNull
    private final LayoutInflater mInflater;
    @NonNull
    private final Map<BannerType, BannersAdapter.NativeAdHolder> mBannerHolders = new HashMap<>();

    public ReadEmailAdAdapter(@NonNull Activity activity, @NonNull AdvertisingBanner advertisingBanner, @NonNull Callback callback, Advertising.Location location) {
        mBannerLoader = new BannerLoader(activity.getApplicationContext(), activity, advertisingBanner, location);
        mBannerLoader.setListener(this);
        mInflater = activity.getLayoutInflater();
        mCallback = callback;
    }

    public void reload() {
        mCallback.reload();
    }

    /**
     * MY_TARGET_BIG and RB_SERVER_BIG share the big RB layout; any provider type not listed falls
     * back to DEFAULT_BANNER.
     */
    private BannerType selectBannerType() {
        final AdsProvider.Type adsType = mBannerLoader.getAdsProvider().getType();
        final BannerType result;
        switch (adsType) {
            case MY_TARGET_BIG:
            case RB_SERVER_BIG:
                result = BannerType.BIG_RB_BANNER;
                break;
            case FACEBOOK_BIG:
                result = BannerType.BIG_FACEBOOK_BANNER;
                break;
            case GOOGLE_BIG:
                result = BannerType.BIG_GOOGLE_BANNER;
                break;
            default:
                result = BannerType.DEFAULT_BANNER;
        }
        return result;
    }

    /**
     * Nothing happens when the callback refuses. The callback registers and shows the holder
     * before the loader receives it, so the loader is given the holder last.
     */
    public void showBanner() {
        if (mCallback.canShow()) {
            final BannerType bannerType = selectBannerType();
            final BannersAdapter.NativeAdHolder holder = getHolder(bannerType);
            mCallback.putHolder(bannerType, holder);
            mCallback.onLoaderReady(mBannerLoader);
            mCallback.showHolder(holder);
            mBannerLoader.setHolder(holder);
        }
    }

    private BannersAdapter.NativeAdHolder getHolder(BannerType bannerType) {
        BannersAdapter.NativeAdHolder result = mBannerHolders.get(bannerType);
        if (result == null) {
            // Inflated with a null parent; the holder gets the callback's banner source, and this
            // adapter as its event listener.
            result = bannerType.createHolder((ViewGroup) mInflater.inflate(bannerType.getLayout(), null), mCallback.getBanners(), this);
            mBannerHolders.put(bannerType, result);
        }
        return result;
    }

    @Override
    public void onLoaderAttached(BannerLoader loader) {
        showBanner();
    }

    @Override
    public void onBannerChanged(AdvertisingBanner banner) {
    }

    /**
     * Implemented by the host, which supplies the banner source, decides whether a banner may be
     * shown, displays holders and can reload.
     */
    public interface Callback {

        BannerSource<BannersAdapter.BannerHolder> getBanners();

        void showHolder(BannersAdapter.NativeAdHolder holder);

        void putHolder(BannerType type, BannersAdapter.NativeAdHolder holder);

        void onLoaderReady(BannerLoader loader);

        boolean canShow();

        void reload();
    }

    /**
     * Each constant ties a layout resource to the holder class built from it.
     */
    public enum BannerType {
        DEFAULT_BANNER(R.layout.mail_list_banner_snippets_avatars) {
            @Override
            protected BannersAdapter.NativeAdHolder createHolder(ViewGroup container, BannerSource<BannersAdapter.BannerHolder> banners, BannerEventListener bannerEventListener) {
                // Only the default holder receives the expand constants; each big-banner holder
                // receives 0 and 0.
                return new BannersAdapter.CheckboxHolder(container, banners, bannerEventListener, EXPAND_MARGIN_FACTOR, EXPAND_SNIPPET_LINES_COUNT);
            }
        },
        BIG_RB_BANNER(R.layout.mytarget_email_list_big_banner) {
            @Override
            protected BannersAdapter.NativeAdHolder createHolder(ViewGroup container, BannerSource<BannersAdapter.BannerHolder> banners, BannerEventListener bannerEventListener) {
                return new BannersAdapter.BigBannerHolder(container, banners, bannerEventListener, 0, 0);
            }
        },
        BIG_FACEBOOK_BANNER(R.layout.facebook_email_list_big_banner) {
            @Override
            protected BannersAdapter.NativeAdHolder createHolder(ViewGroup container, BannerSource<BannersAdapter.BannerHolder> banners, BannerEventListener bannerEventListener) {
                return new BannersAdapter.FacebookBannerHolder(container, banners, bannerEventListener, 0, 0);
            }
        },
        BIG_GOOGLE_BANNER(R.layout.google_email_list_big_banner) {
            @Override
            protected BannersAdapter.NativeAdHolder createHolder(ViewGroup container, BannerSource<BannersAdapter.BannerHolder> banners, BannerEventListener bannerEventListener) {
                return new BannersAdapter.GoogleBannerHolder(container, banners, bannerEventListener, 0, 0);
            }
        };
        /**
         * Passed to CheckboxHolder as the margin factor and the snippet line count.
         */
        private static final int EXPAND_MARGIN_FACTOR = 1;
        private static final int EXPAND_SNIPPET_LINES_COUNT = 2;

        @LayoutRes
        private int mLayoutRes;

        BannerType(@LayoutRes int layoutRes) {
            mLayoutRes = layoutRes;
        }

        @LayoutRes
        int getLayout() {
            return mLayoutRes;
        }

        /**
         * Each constant overrides this to build its own holder type from the inflated container.
         */
        protected abstract BannersAdapter.NativeAdHolder createHolder(ViewGroup container, BannerSource<BannersAdapter.BannerHolder> banners, BannerEventListener bannerEventListener);
    }
}
