/*
 * Creates the mailbox screen's events. The list and header events are built with the fragment and
 * handed to its postEvent, and the list events are returned as well. The drawer's folder and
 * account events run at once through a SimpleAccessor on the common data manager. The factory
 * keeps the last one of each, so that a new launch can release the use case the old one observes.
 */
package ru.pelraro.mailbox.content.event;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.mailbox.FilterSettingsFragment;
import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.fragments.mailbox.MailboxView;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.Recoverable;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.eventcache.EventDataCache;
import ru.pelraro.mailbox.content.eventcache.LoadAccountCache;
import ru.pelraro.mailbox.content.eventcache.LoadFolderCache;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.MailEntitiesManagerFactory;
import ru.pelraro.mailbox.content.usecase.LoadAccountsUseCase;
import ru.pelraro.mailbox.content.usecase.LoadFoldersUseCase;
import ru.pelraro.mailbox.content.usecase.UseCase;
import ru.pelraro.util.log.Log;

/**
 * The app's {@link EventFactory}: list events are posted through their fragment; the drawer's folder and account
 * events run with the view's error delegate and keep its lists up to date until the next launch for the drawer.
 */
public class EventFactoryImpl implements EventFactory {

    private static final Log LOG = Log.getLog(EventFactoryImpl.class);

    private final Context mContext;
    /**
     * The last drawer events launched, held only so their use cases can be released on the next
     * launch; null before the first.
     */
    private DrawerEvent<?, ?> mFoldersEvent;
    private DrawerEvent<?, ?> mAccountsEvent;

    public EventFactoryImpl(Context context) {
        // The application context outlives any one screen, and it is what CommonDataManager.from
        // is given on each drawer run.
        mContext = context.getApplicationContext();
    }

    @Override
    public MailItemsEvent<MailListItem<?>, Long, ?> launchCommonListEvent(MailItemsFragment fragment, Long folderId, boolean isMetaThreadAllowed) {
        // Only the common list takes an entities manager factory, and each call makes a new one.
        return post(fragment, new CommonListEvent(fragment, new MailItemsEvent.Params<>(folderId, isMetaThreadAllowed),
                new MailEntitiesManagerFactory()));
    }

    @Override
    public MailItemsEvent<MailMessage, Long, ?> launchMessageListEvent(MailItemsFragment fragment, Long folderId, boolean isMetaThreadAllowed) {
        return post(fragment, new MessageListEvent(fragment, new MailItemsEvent.Params<>(folderId, isMetaThreadAllowed)));
    }

    @Override
    public MailItemsEvent<MailThreadRepresentation, Long, ?> launchRepresentationListEvent(MailItemsFragment fragment, Long folderId) {
        // The thread list puts true in the second Params value and the in-thread list puts false
        // there, where the other launches pass isMetaThreadAllowed.
        return post(fragment, new ThreadRepresentationListEvent(fragment, new MailItemsEvent.Params<>(folderId, true)));
    }

    @Override
    public MailItemsEvent<MailMessage, String, ?> launchMessageListInThreadEvent(MailItemsFragment fragment, String threadId) {
        return post(fragment, new MessageListInThreadEvent(fragment, new MailItemsEvent.Params<>(threadId, false)));
    }

    @Override
    public MailItemsEvent<MailMessage, MailboxSearch, ?> launchSearchMessagesEvent(MailItemsFragment fragment, MailboxSearch search, boolean isMetaThreadAllowed) {
        return post(fragment, new SearchMessagesEvent(fragment, new SearchMessagesEvent.SearchParams(search, isMetaThreadAllowed, true)));
    }

    @Override
    public <T extends FilterSettingsFragment & LoadHeaderInfoEvent.Receiver> void launchLoadHeaderInfoEvent(T fragment, HeaderInfo headerInfo) {
        // Unlike the list launches, the header event is not returned, so the caller cannot reach
        // it afterwards.
        fragment.postEvent(new LoadHeaderInfoEvent<>(fragment, headerInfo));
    }

    private <E extends MailItemsEvent<?, ?, ?>> E post(MailItemsFragment fragment, E event) {
        // Posted before it is returned, so the caller receives an event already handed to the
        // fragment.
        fragment.postEvent(event);
        return event;
    }

    @Override
    public void launchLoadFoldersEvent(MailboxView view) {
        if (mFoldersEvent != null) {
            // Releasing first stops the old use case from still feeding the same view alongside
            // the new one.
            mFoldersEvent.release();
        }
        mFoldersEvent = run(view, new DrawerEvent<LoadFoldersUseCase.Listener, LoadFoldersUseCase>(view, new LoadFolderCache()) {
            @Override
            LoadFoldersUseCase createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
                return dataManager.loadFolders(accessCallBack, false);
            }

            @Override
            LoadFoldersUseCase.Listener createListener(final MailboxView owner) {
                return new LoadFoldersUseCase.Listener() {
                    @Override
                    public void onFoldersUpdated(List<MailBoxFolder> folders) {
                        // The folders are copied into a new list typed by entry for the view.
                        owner.getComponentView().onFoldersLoaded(new ArrayList<MailBoxFolderEntry>(folders));
                    }
                };
            }
        });
    }

    @Override
    public void launchLoadAccountEvent(MailboxView view) {
        if (mAccountsEvent != null) {
            mAccountsEvent.release();
        }
        mAccountsEvent = run(view, new DrawerEvent<LoadAccountsUseCase.Listener, LoadAccountsUseCase>(view, new LoadAccountCache()) {
            @Override
            LoadAccountsUseCase createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
                return dataManager.loadAccounts(accessCallBack);
            }

            @Override
            LoadAccountsUseCase.Listener createListener(final MailboxView owner) {
                return new LoadAccountsUseCase.Listener() {
                    @Override
                    public void onAccountsChanged(LoadAccountsUseCase.AccountsState state) {
                        owner.getComponentView().onAccountsLoaded(state.getAccounts(), state.getCurrentProfile());
                    }
                };
            }
        });
    }

    private DrawerEvent<?, ?> run(MailboxView view, DrawerEvent<?, ?> event) {
        // The event serves as both the action and the callback. If the data manager is null, the
        // accessor reports it not ready and the event's access never runs, so no use case starts.
        new SimpleAccessor(view.createDelegate(), CommonDataManager.from(mContext)).access(event, event);
        return event;
    }

    /**
     * A use case run for the drawer's view; its deliveries pass the event's cache, so repeats are dropped.
     */
    private abstract class DrawerEvent<L, U extends UseCase<L>> extends BaseAccessEvent<MailboxView, L> {

        private static final long serialVersionUID = 1L;

        private final EventDataCache<L> mCache;
        /**
         * Transient, so it is not written when the event is serialized.
         */
        private transient U mUseCase;

        DrawerEvent(MailboxView view, EventDataCache<L> cache) {
            // Not recoverable, so the event is not restored with the screen's state.
            super(view, new Recoverable.False());
            mCache = cache;
        }

        abstract U createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager);

        abstract L createListener(MailboxView owner);

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            // Releases any use case from an earlier run. Running the event again, as a retry may,
            // then leaves only the new use case observing.
            release();
            mUseCase = createUseCase(accessCallBack, CommonDataManager.from(mContext));
            // The event itself is registered as the observer.
            mUseCase.observe(this);
        }

        @NonNull
        @Override
        protected L getCallHandler(@NonNull MailboxView owner) {
            // A new listener is made for the owner on each delivery, but the cache field lasts for
            // the whole event, so repeats are recognised across deliveries.
            return mCache.createCachedListener(LOG, createListener(owner));
        }

        /**
         * Does nothing when no use case is held, so a second call has no effect.
         */
        void release() {
            if (mUseCase != null) {
                mUseCase.release();
                mUseCase = null;
            }
        }
    }
}
