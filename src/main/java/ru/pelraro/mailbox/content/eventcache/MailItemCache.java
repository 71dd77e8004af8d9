/*
 * Caches the state a mail item list listener receives: the items, the server counter, whether more
 * items can be appended, the last refresh result and the refreshing flag. Each is a separate field
 * that forwards only changed values to the wrapped listener. The item type R is generic, so the
 * descriptor used to compare and copy items is passed in through the constructor.
 * notifyOfCachedData replays each field received so far in a fixed order; refresh failures are not
 * stored.
 */
package ru.pelraro.mailbox.content.eventcache;

import ru.pelraro.mailbox.content.RefreshResult;
import ru.pelraro.mailbox.content.eventcache.descriptor.FieldDescriptor;
import ru.pelraro.mailbox.content.usecase.LoadItemsUseCase;
import ru.pelraro.util.log.Log;

public class MailItemCache<R> implements EventDataCache<LoadItemsUseCase.Listener<R>> {

    /**
     * Built in the constructor rather than inline because its descriptor comes from the caller.
     */
    private final CacheField<R, LoadItemsUseCase.Listener<R>> mItems;

    /**
     * Holds the long counter boxed as Long; the updater unboxes it for onUpdateCounter.
     */
    private final CacheField<Long, LoadItemsUseCase.Listener<R>> mCounterOnServer =
            new CacheField<Long, LoadItemsUseCase.Listener<R>>("counter on server",
                    new Updater<Long, LoadItemsUseCase.Listener<R>>() {
                        @Override
                        public void update(LoadItemsUseCase.Listener<R> listener, Long value) {
                            listener.onUpdateCounter(value);
                        }
                    });

    /**
     * Fed by onUpdateKeepOnAppending and logged under the name keep on appending.
     */
    private final CacheField<Boolean, LoadItemsUseCase.Listener<R>> mHasMoreItem =
            new CacheField<Boolean, LoadItemsUseCase.Listener<R>>("keep on appending",
                    new Updater<Boolean, LoadItemsUseCase.Listener<R>>() {
                        @Override
                        public void update(LoadItemsUseCase.Listener<R> listener, Boolean value) {
                            listener.onUpdateKeepOnAppending(value);
                        }
                    });

    private final CacheField<RefreshResult, LoadItemsUseCase.Listener<R>> mRefreshResult =
            new CacheField<RefreshResult, LoadItemsUseCase.Listener<R>>("refresh result",
                    new Updater<RefreshResult, LoadItemsUseCase.Listener<R>>() {
                        @Override
                        public void update(LoadItemsUseCase.Listener<R> listener, RefreshResult value) {
                            listener.onUpdateLastRefreshResult(value);
                        }
                    });

    private final CacheField<Boolean, LoadItemsUseCase.Listener<R>> mIsRefreshing =
            new CacheField<Boolean, LoadItemsUseCase.Listener<R>>("refreshing state",
                    new Updater<Boolean, LoadItemsUseCase.Listener<R>>() {
                        @Override
                        public void update(LoadItemsUseCase.Listener<R> listener, Boolean value) {
                            listener.onUpdateRefreshState(value);
                        }
                    });

    /**
     * The descriptor decides how values are hashed, compared and copied for the items field alone;
     * the other four fields use CacheField's default.
     */
    public MailItemCache(FieldDescriptor<R> descriptor) {
        mItems = new CacheField<R, LoadItemsUseCase.Listener<R>>("mail items", descriptor, new Updater<R, LoadItemsUseCase.Listener<R>>() {
            @Override
            public void update(LoadItemsUseCase.Listener<R> listener, R value) {
                listener.onUpdateList(value);
            }
        });
    }


    @Override
    public LoadItemsUseCase.Listener<R> createCachedListener(final Log log, final LoadItemsUseCase.Listener<R> baseListener) {
        return new LoadItemsUseCase.Listener<R>() {

            @Override
            public void onUpdateCounter(long counter) {
                mCounterOnServer.update(log, baseListener, counter);
            }

            @Override
            public void onUpdateList(R items) {
                mItems.update(log, baseListener, items);
            }

            @Override
            public void onUpdateKeepOnAppending(boolean keepOnAppending) {
                mHasMoreItem.update(log, baseListener, keepOnAppending);
            }

            @Override
            public void onUpdateLastRefreshResult(RefreshResult refreshResult) {
                mRefreshResult.update(log, baseListener, refreshResult);
            }

            @Override
            public void onUpdateRefreshState(boolean isRefreshing) {
                mIsRefreshing.update(log, baseListener, isRefreshing);
            }

            // Passes straight through on every call, repeats included, and is never replayed by
            // notifyOfCachedData because no field records it.
            @Override
            public void onRefreshFailed() {
                //Do not cache it for the moment
                baseListener.onRefreshFailed();
            }
        };
    }

    /**
     * Replay order is always counter, items, more-items flag, refresh result, refreshing state,
     * regardless of the order in which the values first arrived. A field that never received a
     * value is skipped, so before any update this sends nothing.
     */
    @Override
    public void notifyOfCachedData(Log log, LoadItemsUseCase.Listener<R> listener) {
        mCounterOnServer.updateCached(log, listener);
        mItems.updateCached(log, listener);
        mHasMoreItem.updateCached(log, listener);
        mRefreshResult.updateCached(log, listener);
        mIsRefreshing.updateCached(log, listener);
    }


}
