/*
 * Six callback interfaces, one method each, that a banners adapter can implement. They tell it of
 * ads being switched off, reloads, new banner content, its click-listener factory, its banner
 * source and mail items appearing.
 */
package ru.pelraro.fragments.adapter;

import ru.pelraro.fragments.mailbox.BannerClickListenerFactory;
import ru.pelraro.mailbox.content.BannersContent;

/**
 * What the mail list tells its banners adapter.
 */
public final class AdapterCallbacks {

    /**
     * The class only holds nested interfaces, so it is never instantiated.
     */
    private AdapterCallbacks() {
    }

    public interface AdsSwitchable {
        void onAdsDisabled(boolean disabled);
    }

    public interface Reloadable {
        void onReload();
    }

    public interface ContentConsumer {
        void onContentChanged(BannersContent content);
    }

    public interface ClickListenerFactoryAware {
        void setClickListenerFactory(BannerClickListenerFactory factory);
    }

    public interface BannerSourceAware {
        void setBannerSource(BannerSource<BannersAdapter.BannerHolder> source);
    }

    public interface MailItemsListener {
        void onMailItemsAppeared();
    }
}
