package ru.pelraro.mailbox.content;

/**
 * Counts what happens to the ads of one place of the app (T is the tracker's own type, so calls chain) and sends
 * the counted events to the ad server on {@link #requestSync()}.
 */
public interface AdsTracker<T extends AdsTracker<T>> {

    T trackAdsProviders(AdsProvider provider);

    T trackBannersContent(int contentId);

    T open();

    T close();

    T showOnScroll();

    T externalProviderError();

    /**
     * Only this call sends; the chained calls before it just count events.
     */
    void requestSync();
}
