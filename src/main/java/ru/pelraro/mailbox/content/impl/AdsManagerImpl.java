/*
 * Serves banner ads by place: stored banners are read from the database, and fresh ones are
 * fetched from the ad server and merged into it. Ad events are gathered in trackers and sent in
 * one batch. Screen visit counts and show decisions are handed to the Screen objects together with
 * the app's default shared preferences. Each call builds a new loader or tracker. Server and
 * database work goes through the data manager's submitRequest, so the completion listeners run on
 * the main thread.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.j256.ormlite.stmt.SelectArg;

import org.json.JSONObject;

import java.sql.SQLException;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteListener;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.ResultMapper;
import ru.pelraro.mailbox.cmd.SyncAdsStatisticsCommand;
import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.database.MergeBannersContent;
import ru.pelraro.mailbox.cmd.database.SelectBannersContent;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.LoadBannersCommand;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdsLinkTracker;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdsStatistic;
import ru.pelraro.mailbox.content.AdsTracker;
import ru.pelraro.mailbox.content.AdvertisingContent;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;

/**
 * The banners of the app's places as the RB ad server gives them, stored in the database, with the screens' visit
 * counters and the trackers of ad events.
 */
public class AdsManagerImpl implements AdsManager {

    private final CommonDataManager mManager;
    private final Context mContext;

    public AdsManagerImpl(CommonDataManager manager) {
        mManager = manager;
        // The application context, taken once from the manager and used for the preferences, the
        // commands and the DAO.
        mContext = manager.getApplicationContext();
    }

    private SharedPreferences preferences() {
        // Screens read and write their counters through this store. It is fetched again on each
        // call.
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public boolean shouldShowAds(Screen screen, BannersContent content) {
        return screen.shouldShow(preferences(), content);
    }

    @Override
    public void visitScreen(Screen screen) {
        screen.visited(preferences());
    }

    @Override
    public AdsTracker<? extends AdsTracker<?>> tracker(Advertising.Location location) {
        // Each tracker gets a new, empty list, so the events of separate trackers never mix.
        return new Tracker(location, new ArrayList<AdsStatistic>());
    }

    @Override
    public AdsTracker<? extends AdsTracker<?>> tracker(List<AdsStatistic> statistics) {
        // Copies the given statistics, so events counted later do not alter the caller's list. The
        // place is null, so events counted on such a tracker carry no place.
        return new Tracker(null, new ArrayList<>(statistics));
    }

    @Override
    public AdsLinkTracker tracker(final String url) {
        // The link tracker only carries the url, which toString hands back.
        return new AdsLinkTracker() {
            @Override
            public String toString() {
                return url;
            }
        };
    }

    @Override
    public AdsLoader<Void, ?> refresh(AdvertisingContentInfo info) {
        // A new loader per call, holding the place info.
        return new RefreshLoader(mContext, mManager, info);
    }

    @Override
    public EntityManager.BaseEntityLoader<ObservableFuture<List<AdvertisingContent<?>>>, ?> getFromCache(AdvertisingContentInfo info) {
        return new CacheLoader(mContext, mManager, info);
    }

    /**
     * Ads come in one piece: getting more is getting them again.
     */
    @Override
    public EntityManager.BaseEntityLoader<Void, ?> getMore(AdvertisingContentInfo info, int limit) {
        return refresh(info);
    }

    @Override
    public String[] getContentTypes() {
        // CommonDataManager.notifyResourceChanged matches a uri's MIME type against these strings.
        // Observers of this manager are told when the banners table changes.
        return new String[]{"vnd.android.cursor.dir/vnd.com.my.mailbox.content.banners_content"};
    }

    private class CacheLoader extends BaseEntityManager.BaseLoader<AdvertisingContentInfo, ObservableFuture<List<AdvertisingContent<?>>>, CacheLoader> {

        CacheLoader(Context context, CommonDataManager manager, AdvertisingContentInfo info) {
            super(context, manager, info);
        }

        @Override
        protected ObservableFuture<List<AdvertisingContent<?>>> loadInternal() {
            // Selects the stored banners of the place. The mapper turns the database response into
            // a plain list typed as the wider ad content.
            return new SelectBannersContent(mContext, mQueryParam.getLocation())
                    .execute(ArbiterFactory.getInstance(mContext))
                    .map(new ResultMapper<AsyncDbHandler.CommonResponse<BannersContent, Integer>, List<AdvertisingContent<?>>>() {
                        @Override
                        public List<AdvertisingContent<?>> apply(AsyncDbHandler.CommonResponse<BannersContent, Integer> response) {
                            // The list is copied, so the caller gets a list of its own.
                            return new ArrayList<AdvertisingContent<?>>(response.getList());
                        }
                    });
        }
    }

    /**
     * Asks the ad server for the banners of the place, stores them and tells the listener on the main thread.
     */
    private class RefreshLoader extends BaseEntityManager.BaseLoader<AdvertisingContentInfo, Void, RefreshLoader>
            implements AdsLoader<Void, RefreshLoader> {

        /**
         * Optional. With none set, the load still fetches and stores the banners, but nobody is
         * told.
         */
        private AdsLoadListener mListener;

        RefreshLoader(Context context, CommonDataManager manager, AdvertisingContentInfo info) {
            super(context, manager, info);
        }

        @Override
        public RefreshLoader withSingleCommandCompleteListener(AdsLoadListener listener) {
            // The callbacks read this field when the commands complete, not when the load starts.
            mListener = listener;
            return this;
        }

        @Override
        public int countOf() throws AccessibilityException {
            // The access checks come first, and a failed one throws AccessibilityException before
            // the database is read.
            getAccessChecker().executeChecks();
            try {
                // Counts the stored banners of the place. The location goes through a SelectArg,
                // so it is bound as a query parameter.
                return (int) MailContentProvider.getDao(mContext, BannersContent.class).queryBuilder().where()
                        .eq("location", new SelectArg(mQueryParam.getLocation())).countOf();
            } catch (SQLException e) {
                // A failed query counts as zero banners.
                return 0;
            }
        }

        @Override
        protected Void loadInternal() {
            // Two commands run one after the other: the server load, then the merge into the
            // database. The merge only starts on a usable answer.
            mManager.submitRequest(new LoadBannersCommand(mContext, mQueryParam), new CommandCompleteListener() {
                @Override
                public void onCommandComplete(Command command) {
                    Object result = command.getResult();
                    // A non-OK status, or an OK status without data, ends in onError, and then the
                    // merge is not started.
                    if (!(result instanceof CommandStatus.OK) || ((CommandStatus.OK<?>) result).getData() == null) {
                        onError();
                        return;
                    }
                    // The OK data is taken to be the JSON body of the server's answer.
                    JSONObject body = (JSONObject) ((CommandStatus.OK<?>) result).getData();
                    mManager.submitRequest(new MergeBannersContent(mContext, mQueryParam.getLocation(), body), new CommandCompleteListener() {
                        @Override
                        public void onCommandComplete(Command command) {
                            Object stored = command.getResult();
                            // Success needs a database response that did not fail and a listener.
                            // onSuccess gets only the first item of the stored list.
                            if (stored instanceof AsyncDbHandler.CommonResponse && !((AsyncDbHandler.CommonResponse<?, ?>) stored).isFailed()
                                    && mListener != null) {
                                mListener.onSuccess((AdvertisingContent<?>) ((AsyncDbHandler.CommonResponse<?, ?>) stored).getList().get(0));
                            } else {
                                // Also reached when no listener is set, and then onError does
                                // nothing.
                                onError();
                            }
                        }
                    });
                }
            });
            // Returns at once: the outcome arrives only through the listener.
            return null;
        }

        private void onError() {
            if (mListener != null) {
                mListener.onError();
            }
        }
    }

    /**
     * Counts the events of one place (or resends stored ones) until {@link #requestSync()}.
     */
    private class Tracker implements AdsTracker<Tracker> {
        /**
         * Null for a tracker built from stored statistics.
         */
        private final Advertising.Location mLocation;
        private final List<AdsStatistic> mStatistics;
        /**
         * The provider and content ids apply to the events counted after they are set. Both start
         * at 0.
         */
        private int mProviderId;
        private int mContentId;

        Tracker(Advertising.Location location, List<AdsStatistic> statistics) {
            mLocation = location;
            mStatistics = statistics;
        }

        private Tracker count(String action) {
            // Each event records the ids as they are at that moment. For example,
            // trackAdsProviders(p) followed by open() stores p's id, and a later change of
            // provider does not alter that event.
            mStatistics.add(new AdsStatistic(mLocation, mProviderId, mContentId, action));
            return this;
        }

        @Override
        public Tracker trackAdsProviders(AdsProvider provider) {
            // A null provider is recorded as id 0.
            mProviderId = provider == null ? 0 : provider.getId();
            return this;
        }

        @Override
        public Tracker trackBannersContent(int contentId) {
            mContentId = contentId;
            return this;
        }

        @Override
        public Tracker open() {
            return count("open");
        }

        @Override
        public Tracker close() {
            return count("close");
        }

        @Override
        public Tracker showOnScroll() {
            return count("show_on_scroll");
        }

        @Override
        public Tracker externalProviderError() {
            return count("external_provider_error");
        }

        @Override
        public void requestSync() {
            // Hands all the events collected so far to one sync command. Its result is not looked
            // at.
            mManager.submitRequest(new SyncAdsStatisticsCommand(mContext, mStatistics), new CommandCompleteListener() {
                @Override
                public void onCommandComplete(Command command) {
                }
            });
        }
    }
}
