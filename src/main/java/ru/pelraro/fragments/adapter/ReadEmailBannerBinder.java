package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.graphics.RectF;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.fragments.mailbox.SectionHolder;
import ru.pelraro.mailbox.content.AdsTracker;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingParameters;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The Google DFP banner under a mail on the message screen: its ad view asks for an ad of the banner's placement
 * with the ads parameters and the extra headers as targeting; the banner's show is counted once, when an ad is in
 * and half of the view is on screen.
 */
public class ReadEmailBannerBinder {

    /**
     * Told when the mail under which the banner stands scrolls.
     */
    public interface BannerCallback {
        void onContainerScrolled();
    }

    /**
     * Checks whether the loaded ad is half on screen and counts its show the first time it is.
     */
    public interface VisibilityChecker {
        void checkVisibility();
    }

    private final Context context;
    private final AdvertisingBanner banner;
    private final RectF visibleRect = new RectF();
    private AdvertisingParameters parameters = new AdvertisingParameters();
    private PublisherAdView adView;
    private SectionHolder<?> footer;
    private boolean adLoaded;
    private boolean shown;

    private final VisibilityChecker visibilityChecker = new VisibilityChecker() {
        @Override
        public void checkVisibility() {
            // adLoaded is set only by the listener that setup installs, so adView and footer are
            // set whenever this passes.
            if (adLoaded && !shown) {
                // The footer fills visibleRect with the part of the ad view that is on screen.
                footer.setBannerRect(adView, visibleRect);
                // Half the view's height on screen counts as a show: a 250 px tall ad needs 125 px
                // visible.
                if (visibleRect.height() >= 0.5 * adView.getHeight()) {
                    // Set before tracking, so no later scroll or load counts the show a second
                    // time.
                    shown = true;
                    tracker().trackAdsProviders(banner.getCurrentProvider()).showOnScroll().requestSync();
                }
            }
        }
    };

    private final BannerCallback bannerCallback = new BannerCallback() {
        @Override
        public void onContainerScrolled() {
            visibilityChecker.checkVisibility();
        }
    };

    ReadEmailBannerBinder(Context context, AdvertisingBanner banner) {
        this.context = context;
        this.banner = banner;
    }

    /**
     * Only a later setup uses these; an ad already asked for keeps the targeting it had.
     */
    public void setParameters(AdvertisingParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Takes the builder's ad view and footer and asks the view for the ad.
     */
    public void setup(Builder builder) {
        adView = builder.adView;
        footer = builder.footer;
        adView.setAdUnitId(GoogleBannerBinder.getPlacementId(banner.getCurrentProvider()));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
                // The ad may already be half on screen with no scroll to come, so it is checked at
                // once.
                visibilityChecker.checkVisibility();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load leaves adLoaded false, so only the error is counted and never a
                // show.
                tracker().trackBannersContent(banner.getBannersContent().getId()).externalProviderError().requestSync();
            }
        });
        // The headers are those added to the builder before setup; later additions to it are not
        // sent.
        adView.loadAd(GoogleAdRequest.builder().setData(builder.headers).setTargeting(parameters.getTargeting())
                .build().toAdRequest());
    }

    private AdsTracker<? extends AdsTracker<?>> tracker() {
        return CommonDataManager.from(context).getAdsManager().tracker(banner.getBannersContent().getLocation());
    }

    public BannerCallback getBannerCallback() {
        return bannerCallback;
    }

    public VisibilityChecker getVisibilityChecker() {
        return visibilityChecker;
    }

    public void release() {
        // Before setup there is no ad view to destroy.
        if (adView != null) {
            adView.destroy();
        }
    }

    public static class Builder {
        private final PublisherAdView adView;
        /**
         * Keeps headers in the order they were added; adding a name again replaces its earlier
         * values.
         */
        private final Map<String, List<String>> headers = new LinkedHashMap<>();
        private SectionHolder<?> footer;

        private Builder(PublisherAdView adView) {
            this.adView = adView;
        }

        public static Builder forAdView(PublisherAdView adView) {
            return new Builder(adView);
        }

        /**
         * The footer of the mail the banner stands in, which tells how much of the banner is on screen.
         */
        public Builder setFooter(SectionHolder<?> footer) {
            this.footer = footer;
            return this;
        }

        public Builder addHeader(String name, List<String> values) {
            headers.put(name, values);
            return this;
        }
    }
}
