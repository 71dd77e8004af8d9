/*
 * Declares the ads entity manager. It decides per screen whether a banner should show, records
 * screen visits, builds trackers for a location, a statistics list or a link, and refreshes ad
 * content. Each Screen constant keeps a visit counter in SharedPreferences under its own key;
 * visited increments that counter and shouldShow reads it.
 */
package ru.pelraro.mailbox.content;

import android.content.SharedPreferences;

import java.util.List;

import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;

public interface AdsManager extends EntityManager<AdvertisingContent<?>, AdvertisingContentInfo> {

    enum Screen {
        READ_EMAIL("read_email_counter") {
            @Override
            public void visited(SharedPreferences preferences) {
                // A missing key reads as 0, so the first visit stores 1.
                long counter = preferences.getLong(getStorageKey(), 0) + 1;
                // If the counter wraps past Long.MAX_VALUE to a negative value, it restarts at 1.
                if (counter < 0) {
                    counter = 1;
                }
                // apply() writes to disk asynchronously, but the in-memory preferences already
                // hold the new value.
                preferences.edit().putLong(getStorageKey(),  counter).apply();
            }

            @Override
            public boolean shouldShow(SharedPreferences preferences, BannersContent content) {
                long currentCounter = preferences.getLong(getStorageKey(), 0);
                // Frequency 0 shows the banner on every visit. Otherwise only every Nth visit
                // shows it: frequency 3 gives true at counts 3, 6 and 9 and false at 1, 2 and 4.
                // Before any visit the counter is 0, which also yields true.
                return content.getFrequency() == 0 || currentCounter % content.getFrequency() == 0;
            }
        };

        /**
         * Preferences key under which this screen's visit counter is stored.
         */
        private String mStorageKey;

        Screen(String storageKey) {
            mStorageKey = storageKey;
        }

        public String getStorageKey() {
            return mStorageKey;
        }

        public abstract void visited(SharedPreferences preferences);

        public abstract boolean shouldShow(SharedPreferences preferences, BannersContent content);

    }

    boolean shouldShowAds(Screen screen, BannersContent content);

    void visitScreen(Screen screen);

    /**
     * Creates a tracker which processes and reports tracking statistics related to one ads location.
     */
    AdsTracker<? extends AdsTracker<?>> tracker(Advertising.Location location);


    AdsTracker<? extends AdsTracker<?>> tracker(List<AdsStatistic> statistics);

    AdsLinkTracker tracker(String url);

    AdsLoader<Void, ?> refresh(AdvertisingContentInfo info);

    interface AdsLoadListener {

        void onSuccess(AdvertisingContent<?> content);

        void onError();
    }

    interface AdsLoader<R, T extends AdsLoader<R, ?>> extends EntityManager.EntityLoader<R, T> {
        T withSingleCommandCompleteListener(AdsLoadListener listener);
    }

}
