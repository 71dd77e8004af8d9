/*
 * Drives a paged mail list for one container. It reads items from cache through a
 * CacheLoaderDelegate and requests fresh items from the server through the EntityManager. It
 * reports list, counter, paging, refresh-state and refresh-result updates to a listener via the
 * stored callback. observe must run first: it sets the callback, registers for content changes and
 * does the first cache read, and each later content change triggers another cache read. refresh
 * and load send server requests through an AttemptingTask executor so they can be retried, while
 * loadMore widens the cache window and fetches the next page. mIsRefreshing and mLastRefreshResult
 * are kept so every cache delivery repeats the latest state.
 */
package ru.pelraro.mailbox.content.usecase;

import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AttemptingTask;
import ru.pelraro.mailbox.content.ContentObserver;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.HeaderEventError;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.ObservableContent;
import ru.pelraro.mailbox.content.RefreshResult;
import ru.pelraro.mailbox.content.UseCaseAccessor;

public class LoadItemsUseCase<T extends MailListItem<?>, ID, R> extends AccessUseCase implements ContentObserver, UseCase<LoadItemsUseCase.Listener<R>> {

    static final int DEFAULT_LIMIT_FOR_ONE_PAGE = 60;

    private final ObservableContent mObservableContent;
    private final DataManager mDataManager;
    private final EntityManager<T, ID> mEntityManager;
    private final int mLimit;
    private final CacheLoaderDelegate<ID, R> mCacheLoaderDelegate;
    /**
     * Runs the retryable server requests from refresh and load. release cancels its tasks.
     */
    private final AttemptingTask.Executor mTaskExecutor;
    private final ID mContainerId;
    private final boolean mIsMetaThreadAllowed;
    private DataManager.Callback<Listener<R>> mCallback;
    /**
     * Sets how many items a cache read asks for. It starts at one page and becomes limit plus
     * offset after loadMore or setOffset; for example, limit 60 and offset 120 reads 180 items.
     */
    private int mItemCount;
    /**
     * This flag and the next field are repeated with every cache delivery, so each list update
     * also carries the current refresh state.
     */
    private boolean mIsRefreshing;
    /**
     * Starts as SUCCESS, so cache deliveries made before any server request report no error.
     */
    private RefreshResult mLastRefreshResult = RefreshResult.SUCCESS;

    public LoadItemsUseCase(ObservableContent observableContent,
                            UseCaseAccessor useCaseAccessor,
                            DataManager dataManager,
                            EntityManager<T, ID> entityManager,
                            int limit,
                            CacheLoaderDelegate<ID, R> cacheLoaderDelegate,
                            ID containerId,
                            boolean isMetaThreadAllowed) {
        super(useCaseAccessor);
        mObservableContent = observableContent;
        mDataManager = dataManager;
        mEntityManager = entityManager;
        mLimit = limit;
        mItemCount = limit;
        mCacheLoaderDelegate = cacheLoaderDelegate;
        mContainerId = containerId;
        mIsMetaThreadAllowed = isMetaThreadAllowed;
        mTaskExecutor = new AttemptingTask.Executor();
    }

    @Override
    public String[] getContentTypes() {
        return mCacheLoaderDelegate.getContentTypes();
    }

    @Override
    public void observe(DataManager.Callback<Listener<R>> callback) {
        // The callback must be set before registering, because onContentChanged and the first
        // cache read both deliver through it.
        mCallback = callback;
        mObservableContent.observe(this);
        loadFromCache();
    }

    @Override
    public void release() {
        mTaskExecutor.cancelAllTasks();
        mObservableContent.release(this);
    }

    public void refresh() {
        // The refreshing state is reported as true before the request starts. Both completion
        // paths in handleRequestItemsResult set it back to false.
        updateRefreshingState(true);
        requestItemsWithAttempts(RequestInitiator.MANUAL);
    }

    public void load() {
        // Sends the same server request as refresh, but with the STANDARD initiator and without
        // reporting a refreshing state.
        requestItemsWithAttempts(RequestInitiator.STANDARD);
    }

    public void loadMore(final int offset) {
        // The window grows before the request, so the cache read after success already includes
        // the new page; for example, limit 60 and offset 60 gives 120.
        mItemCount = mLimit + offset;
        access(new AccessibilityAction() {
            @Override
            public void access(final AccessCallBackHolder callBackHolder) throws AccessibilityException {
                loadMoreInternal(callBackHolder, offset, mLimit);
            }
        });
    }

    private void requestItemsWithAttempts(final RequestInitiator requestInitiator) {
        // Each run passes its AttemptingTask down, so the result handler can call tryAgain on that
        // same task.
        mTaskExecutor.runTask(new AttemptingTask.Action() {
            @Override
            public void doAction(final AttemptingTask task) {
                requestItemsSafely(task, requestInitiator);
            }
        });
    }

    private void requestItemsSafely(final AttemptingTask task, final RequestInitiator requestInitiator) {
        access(new AccessibilityAction() {
            @Override
            public void access(final AccessCallBackHolder callBackHolder) throws AccessibilityException {
                requestItems(callBackHolder, task, requestInitiator);
            }
        });
    }

    private void requestItems(final AccessCallBackHolder callBackHolder, final AttemptingTask task, final RequestInitiator requestInitiator) throws AccessibilityException {
        // Builds the server refresh for the container with the task's result handler as the
        // completion callback. Whether to reset the new-emails counter is decided before the
        // request is sent.
        mEntityManager.refresh(mContainerId)
                .withAccessCallBack(callBackHolder)
                .withCompleteCallback(createCallback(handleRequestItemsResult(task)))
                .withoutFolderResolveCheck(0)
                .requestInitiator(requestInitiator)
                .resetNewEmailsCounter(shouldResetNewEmailsCounter())
                .limit(mLimit)
                .load();
    }

    /**
     * True only when a cached meta thread exists for the active login and the current folder and
     * has a positive new-emails count. A null login is replaced before the lookup.
     */
    private boolean shouldResetNewEmailsCounter() {
        String login = mDataManager.getActiveLogin();
        if (login == null) {
            login = "";
        }
        MetaThread metaThread = mDataManager.getMetaThreadManager().getMetaThreadFromCache(login, mDataManager.getCurrentFolderId());
        return metaThread != null && metaThread.getNewEmailsCount() > 0;
    }

    private DataManager.HeaderEventListener handleRequestItemsResult(final AttemptingTask task) {
        return new DataManager.HeaderEventListener() {

            @Override
            public void onSuccess(long result) {
                onRequestCompleted();
                updateRefreshingState(false);
                updateLastRefreshResult(RefreshResult.SUCCESS);
            }

            @Override
            public void onError(HeaderEventError error, boolean isNetworkAvailable) {
                onRequestCompleted();
                updateRefreshingState(false);
                handleHeaderEventError(error, isNetworkAvailable);
                // Only the IMAP activation case is retried, after the error has already been
                // recorded as IMAP_ACTIVATION_IN_PROGRESS.
                if (error == HeaderEventError.IMAP_ACTIVATION_NOT_READY) {
                    task.tryAgain();
                }
            }
        };
    }

    /**
     * Maps a server error to a refresh result. A pending activation gives
     * IMAP_ACTIVATION_IN_PROGRESS, and NOT_MODIFIED, CANCELED and NO_EXECUTED count as SUCCESS. A
     * missing folder is reported to the data manager without changing the result. With network
     * available, command errors give ERROR_CAN_RETRY and other errors except FOLDER_ACCESS_DENIED
     * give ERROR_UNEXPECTED; without network the result is ERROR_NO_NETWORK.
     */
    private void handleHeaderEventError(HeaderEventError headerEventError, boolean isNetworkAvailable) {
        if (headerEventError == HeaderEventError.IMAP_ACTIVATION_NOT_READY) {
            updateLastRefreshResult(RefreshResult.IMAP_ACTIVATION_IN_PROGRESS);
        } else  if (headerEventError == HeaderEventError.NOT_MODIFIED || headerEventError == HeaderEventError.CANCELED || headerEventError == HeaderEventError.NO_EXECUTED) {
            updateLastRefreshResult(RefreshResult.SUCCESS);
        } else if (headerEventError == HeaderEventError.ERROR_FOLDER_NOT_EXIST) {
            mDataManager.folderNotExists();
        } else if (isNetworkAvailable) {
            if (headerEventError.isCommandError()) {
                updateLastRefreshResult(RefreshResult.ERROR_CAN_RETRY);
            } else if (headerEventError != HeaderEventError.FOLDER_ACCESS_DENIED) {
                updateLastRefreshResult(RefreshResult.ERROR_UNEXPECTED);
            }
        } else {
            updateLastRefreshResult(RefreshResult.ERROR_NO_NETWORK);
        }
        // onRefreshFailed is decided separately from the mapping above: it fires when the network
        // is unavailable, or for NULL, ERROR or ERROR_RETRY_LIMIT_EXCEEDED. For example, CANCELED
        // while offline records SUCCESS yet still reports a failure.
        boolean notify = !isNetworkAvailable || headerEventError == HeaderEventError.NULL || headerEventError == HeaderEventError.ERROR || headerEventError == HeaderEventError.ERROR_RETRY_LIMIT_EXCEEDED;
        if (notify) {
            mCallback.handle(new DataManager.Call<Listener<R>>() {
                @Override
                public void call(Listener<R> listener) {
                    listener.onRefreshFailed();
                }
            });
        }
    }

    /**
     * Hook for subclasses, called when a request finishes: after success or error on refresh, and
     * after success or NOT_MODIFIED on loadMore.
     */
    protected void onRequestCompleted() {
    }

    private void updateLastRefreshResult(final RefreshResult refreshResult) {
        mLastRefreshResult = refreshResult;
        mCallback.handle(new DataManager.Call<Listener<R>>() {
            @Override
            public void call(Listener<R> listener) {
                listener.onUpdateLastRefreshResult(refreshResult);
            }
        });
    }

    private void updateRefreshingState(final boolean refreshing) {
        mIsRefreshing = refreshing;
        mCallback.handle(new DataManager.Call<Listener<R>>() {
            @Override
            public void call(Listener<R> listener) {
                listener.onUpdateRefreshState(refreshing);
            }
        });
    }

    /**
     * Protected so subclasses can change how the next page is requested. The offset and limit go
     * directly to getMore, with the MANUAL initiator.
     */
    protected void loadMoreInternal(AccessCallBackHolder callBackHolder, int offset, int limit) throws AccessibilityException {
        ((EntityManager.BaseEntityLoader) mEntityManager.getMore(mContainerId, offset)
                .withAccessCallBack(callBackHolder))
                .withCompleteCallback(createCallback(handleGetMoreResult()))
                .requestInitiator(RequestInitiator.MANUAL)
                .limit(limit)
                .load();
    }

    private DataManager.HeaderEventListener handleGetMoreResult() {
        return new DataManager.HeaderEventListener() {

            @Override
            public void onSuccess(long result) {
                // The cache is re-read before SUCCESS is reported, so the listener gets the larger
                // list along with the result. The refreshing state is left alone because loadMore
                // never sets it.
                loadFromCache();
                onRequestCompleted();
                updateLastRefreshResult(RefreshResult.SUCCESS);
            }

            @Override
            public void onError(HeaderEventError error, boolean isNetworkAvailable) {
                // NOT_MODIFIED still re-reads the cache because loadMore has already widened the
                // window. The error mapping then records SUCCESS.
                if (error == HeaderEventError.NOT_MODIFIED) {
                    loadFromCache();
                    onRequestCompleted();
                }
                handleHeaderEventError(error, isNetworkAvailable);
            }
        };
    }

    @Override
    public void onContentChanged() {
        loadFromCache();
    }

    private void loadFromCache() {
        // The delegate returns the server count, the items and whether more items exist. All five
        // updates go out in one Call so the listener receives them together, with the latest
        // refreshing flag and result.
        mCacheLoaderDelegate.load(mContainerId, mIsMetaThreadAllowed, mItemCount, new CacheLoaderDelegate.Listener<R>() {
            @Override
            public void onLoaded(final long countOnServer, final R items, final boolean hasMoreItems) {

                mCallback.handle(new DataManager.Call<Listener<R>>() {
                    @Override
                    public void call(Listener<R> listener) {
                        listener.onUpdateCounter(countOnServer);
                        listener.onUpdateList(items);
                        listener.onUpdateKeepOnAppending(hasMoreItems);
                        listener.onUpdateLastRefreshResult(mLastRefreshResult);
                        listener.onUpdateRefreshState(mIsRefreshing);
                    }
                });
            }
        });
    }

    /**
     * Wraps a plain listener in a Callback that calls it directly. This lets it serve as an entity
     * loader's completion callback.
     */
    private <L> DataManager.Callback<L> createCallback(final L listener) {
        return new DataManager.Callback<L>() {
            @Override
            public void handle(DataManager.Call<L> callback) {
                callback.call(listener);
            }
        };
    }

    /**
     * Lets subclasses set the cache window without requesting anything. The next cache read uses
     * limit plus offset.
     */
    protected void setOffset(int offset) {
        mItemCount = mLimit + offset;
    }

    /**
     * Receives the updates produced by cache reads and server requests, always through the stored
     * callback.
     */
    public interface Listener<R> {

        void onUpdateCounter(long newCounter);

        void onUpdateList(R newList);

        void onUpdateKeepOnAppending(boolean keepOnAppending);

        void onUpdateRefreshState(boolean isRefreshing);

        void onRefreshFailed();

        void onUpdateLastRefreshResult(RefreshResult refreshResult);
    }
}
