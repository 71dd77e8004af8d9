package ru.pelraro.fragments.mailbox;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.List;

/**
 * Brings the cross-promotion banners that are loaded for the drawer to the mailbox view, in their order.
 */
public class CrossPromoPresenterEvent {
    private final MailboxView view;

    public CrossPromoPresenterEvent(MailboxView view) {
        this.view = view;
    }

    public void onBannersLoaded(List<NativeAppwallBanner> banners) {
        for (int i = 0; i < banners.size(); i++) {
            // The index is the banner's position in the loaded list, so the view shows them in
            // that order.
            view.showBanner(banners.get(i), i);
        }
    }
}
