/*
 * Drives a folder list that mixes single messages, thread entries and meta threads. The
 * constructor builds a CommonMailListAdapter, wraps it in a banners wrapper and then in an endless
 * adapter, sets that on the recycler view and starts loading banners. One MailboxDispatcher is
 * shared by the list adapter and the meta-threads adapter, so both observe the same mailbox
 * changes. A private network receiver is registered for connectivity broadcasts and passes state
 * changes to the endless-scroll decoration. destroy undoes the decorations, the banners, the
 * wrapper and the receiver registration.
 */
package ru.pelraro.mailbox.content.folders;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.fragments.adapter.BannerPlacement;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.fragments.adapter.DefaultStrategy;
import ru.pelraro.fragments.adapter.EndlessAdapter;
import ru.pelraro.fragments.adapter.EndlessScrollDecoration;
import ru.pelraro.fragments.adapter.OutboxStrategy;
import ru.pelraro.fragments.adapter.PlateAdapter;
import ru.pelraro.fragments.adapter.PlateController;
import ru.pelraro.fragments.adapter.StrategyPositionConverter;
import ru.pelraro.fragments.adapter.AdapterWrapper;
import ru.pelraro.fragments.adapter.holder.AdapterViewHolder;
import ru.pelraro.fragments.mailbox.BannerClickListenerFactory;
import ru.pelraro.fragments.mailbox.ControllerDelegate;
import ru.pelraro.fragments.mailbox.ControllerKind;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.MailItemsEventHandler;
import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.fragments.adapter.MailContentsPrefetchDecoration;
import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingContent;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.MailboxDispatcher;
import ru.pelraro.mailbox.MailboxObserver;
import ru.pelraro.mailbox.NetworkStateReceiver;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.event.EventFactory;
import ru.pelraro.mailbox.content.event.MailItemsEvent;
import ru.pelraro.mailbox.content.event.MailItemsEventReceiver;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.header.HeaderInfoBuilder;
import ru.pelraro.util.NetworkStateListener;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.SafeReceiverRegistry;

/**
 * Items are MailListItem values, events carry a plain List of them, and the controller is keyed by
 * the folder's Long id.
 */
public class CommonFolderController extends BaseMessagesController<MailListItem<?>, List<MailListItem<?>>, Long> {

    /**
     * Created once in the constructor and returned by getReceiver, so every list event for this
     * controller goes through the same handler.
     */
    private MailItemsEventReceiver<List<MailListItem<?>>> mReceiver;
	/**
	 * Held with wildcard types so it can go into the dispatcher's observer array; getMailsAdapter
	 * and getAdapterDecorator cast it back to the concrete types they need.
	 */
	private BaseMailMessagesAdapter<?, ?> mAdapter;
    /**
     * Outermost adapter on the recycler view; it wraps the banners wrapper, which wraps mAdapter,
     * and destroy reaches the wrapper through it.
     */
    private EndlessAdapter<? extends BaseMailMessagesAdapter<MailListItem<?>, ?>> mEndlessAdapter;
    private ActiveNetworkStateReceiver mNetworkReceiver;

    /**
     * Both decorations are kept in fields so destroy removes exactly the instances that
     * setAdapters added.
     */
    private MailContentsPrefetchDecoration mMailContentsPrefetchDecoration;
    private EndlessScrollDecoration mAdapterLoader;

    public CommonFolderController(FragmentActivity activity, SwipeRefreshLayout swipeRefresh,
                                  OnRefreshControllerCallback<List<MailListItem<?>>> senderCallback, MailboxContext mailboxContext,
                                  MailItemsFragment fragment, EditModeController editModeController, MailBoxFolder folder,
                                  @Nullable ControllerDelegate controllerDelegate, Activity parentActivity) {
        super(fragment, swipeRefresh, senderCallback, ControllerKind.forFolder(), editModeController, folder.getId(), controllerDelegate, parentActivity);
            // Both receivers are created before initAdapters, because setAdapters adds the scroll
            // loader to mNetworkReceiver and needs that field set.
            mReceiver = createHeadersEventReceiver();
            mNetworkReceiver = new ActiveNetworkStateReceiver(parentActivity);
            // Registered for CONNECTIVITY_ACTION here; destroy unregisters the same instance
            // through the same registry.
            SafeReceiverRegistry.from(getContext())
                    .register(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)).execute();
            initAdapters(mailboxContext, folder, activity, parentActivity);

    }

    /**
     * Builds the chain list adapter, banners wrapper, endless adapter, then points the
     * meta-threads adapter at the dispatcher the list adapter already uses.
     */
    private void initAdapters(MailboxContext mailboxContext, MailBoxFolder folder, FragmentActivity activity, Activity parentActivity) {
        MailboxDispatcher dispatcher = new MailboxDispatcher(mailboxContext);
        mAdapter = new CommonMailListAdapter(getContext(), dispatcher, new MetaThreadActions());
        BannersAdapterWrapper wrapper = createBannersAdapterWrapper(mAdapter, activity, folder.getId(), parentActivity);
        setAdapters((BaseMailMessagesAdapter) mAdapter, wrapper);
        getMetaThreadsAdapter().setDispatcher(dispatcher);
        // Both adapters observe the one dispatcher, so a mailbox change reaches the list rows and
        // the meta-thread rows alike.
        dispatcher.setObservers(Arrays.asList(new MailboxObserver[]{mAdapter, getMetaThreadsAdapter()}));
    }

    /**
     * Outbox folders get an OutboxStrategy and every other folder gets the DefaultStrategy; an
     * inbox id, for example, takes the else branch.
     */
    private BannersAdapterWrapper createBannersAdapterWrapper(BaseMailMessagesAdapter mailMessagesAdapter,
                                                              FragmentActivity activity, long folderId, Activity parentActivity) {
        PlateAdapter plateAdapter = new PlateAdapter(activity);
        BannersAdapterWrapper.Builder builder = new BannersAdapterWrapper.Builder(plateAdapter);
        builder.addPlacement(new BannerPlacement(0, 0));
        DefaultStrategy strategy;
        if (MailBoxFolder.isOutbox(folderId)) {
            strategy = new OutboxStrategy();
        } else {
            strategy = new DefaultStrategy();
        }
        final BannersAdapter bannersAdapter = new BannersAdapter(getContext(), parentActivity);
        bannersAdapter.setClickListenerFactory(createCloseListenerFactory(bannersAdapter));
        // getAdapterDecorator supplies the per-position custom ids the wrapper uses for the list
        // adapter's rows.
        final BannersAdapterWrapper wrapper = new BannersAdapterWrapper(mailMessagesAdapter, getAdapterDecorator(), bannersAdapter
                , getMetaThreadsAdapter(), strategy, builder);
        // The wrapper may have no plate controller, so the plate adapter is wired only when one
        // exists; the cast needs PlateAdapter to implement PlateController.Callback.
        if (wrapper.getPlateController() != null) {
            wrapper.getPlateController().setPlateCallback((PlateController.Callback) plateAdapter);
            wrapper.getPlateController().setPlateAdapter(plateAdapter);
        }
        // Loading starts before the wrapper is returned; the content arrives later through the
        // listener in loadBanners.
        loadBanners(bannersAdapter);
        return wrapper;
    }

    /**
     * The close quick action of a banner tells the ad server of the close and takes the banner out of the list.
     */
    private BannerClickListenerFactory createCloseListenerFactory(final BannersAdapter bannersAdapter) {
        return new BannerClickListenerFactory() {
            @Override
            public View.OnClickListener getClickListener(final AdvertisingBanner banner) {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close is tracked with the banner's own content location and its
                        // current provider, and is read before onBannerClosed takes the banner
                        // out.
                        getDataManager().getAdsManager().tracker(banner.getBannersContent().getLocation())
                                .trackAdsProviders(banner.getCurrentProvider()).close().requestSync();
                        bannersAdapter.onBannerClosed(banner);
                    }
                };
            }
        };
    }

    /**
     * Loads the list's banners through the data manager, as the message screen loads its own, and hands them to
     * the banners adapter.
     */
    private void loadBanners(final BannersAdapter bannersAdapter) {
        try {
            // Banners are requested for the message-list location; the success branch casts the
            // content to BannersContent, so content for this location must be of that type.
            getDataManager().getAdsManager().refresh(new AdvertisingContentInfo(Advertising.Location.MESSAGE_LIST))
                    .withSingleCommandCompleteListener(new AdsManager.AdsLoadListener() {
                        @Override
                        public void onSuccess(AdvertisingContent<?> content) {
                            bannersAdapter.onContentChanged((BannersContent) content);
                        }

                        @Override
                        public void onError() {
                        }
                    }).load();
        } catch (AccessibilityException e) {
            // Without access to the account the list shows no banners.
        }
    }

    /**
     * The handler is bound to this controller, which receives the list events it processes.
     */
    private MailItemsEventReceiver<List<MailListItem<?>>> createHeadersEventReceiver() {
        return new MailItemsEventHandler<>(this);
    }

    @Override
    public MailItemsEventReceiver<List<MailListItem<?>>> getReceiver() {
         return mReceiver;
    }

    @Override
    public BaseMailMessagesAdapter<MailListItem<?>, ?> getMailsAdapter() {
        // Unchecked cast back from the wildcard field; mAdapter is always the
        // CommonMailListAdapter made in initAdapters.
        return (BaseMailMessagesAdapter<MailListItem<?>, ?>) mAdapter;
    }

    @Override
    public String getMailItemClickName() {
        // Distinct from the "MailClick" and "ThreadMailClick" names of the other controllers, so
        // clicks in this list can be told apart.
        return "CommonMailClick";
    }

    @Override
    protected MailItemsEvent<MailListItem<?>, Long, ?> obtainItemsEvent(MailItemsFragment fragment, Long aLong) {
        // The event comes from the EventFactory located from the context, keyed by the folder id.
        return Locator.from(getContext()).locate(EventFactory.class).launchCommonListEvent(fragment, aLong, true);
    }

    @Override
    public HeaderInfo getHeaderInfoFromItem(MailListItem mailItem) {
            // Messages and thread representations each have their own builder; any other item,
            // such as a MetaThread, yields null, so callers must handle null.
            if (mailItem instanceof MailMessage) {
                MailMessage message = (MailMessage) mailItem;
                return HeaderInfoBuilder.createFromCommonMessage(message);
            } else if (mailItem instanceof MailThreadRepresentation) {
                MailThreadRepresentation mailThreadRepresentation = (MailThreadRepresentation) mailItem;
                return HeaderInfoBuilder.createFromCommonRepresentation(mailThreadRepresentation);
            }
        return null;
    }

    @Override
    public void destroy() {
        // The base class is torn down first, then the decorations are removed, banners disabled
        // and the wrapper released, and last the network receiver is unregistered.
        super.destroy();
        getRecyclerView().removeItemDecoration(mAdapterLoader);
        getRecyclerView().removeItemDecoration(mMailContentsPrefetchDecoration);
        ((BannersAdapterWrapper) mEndlessAdapter.getWrappedAdapter()).disableBanners();
        mEndlessAdapter.getWrappedAdapter().release();
        SafeReceiverRegistry.from(getContext())
                .unregister(mNetworkReceiver).execute();
    }

    @Override
    public EndlessAdapter<? extends BaseMailMessagesAdapter<MailListItem<?>, ?>> getEndlessAdapter() {
        return mEndlessAdapter;
    }

    /**
     * Each call adds new decorations to the recycler view, while destroy removes only the pair
     * stored in the fields, so it is called once, from initAdapters.
     */
    private void setAdapters(BaseMailMessagesAdapter<MailListItem<?>, ?> mailMessagesAdapter, AdapterWrapper<?> nestedAdapterWrapper) {
        mEndlessAdapter = new EndlessAdapter<>(getContext(), nestedAdapterWrapper, mailMessagesAdapter);
        mAdapterLoader = new EndlessScrollDecoration(mEndlessAdapter, mailMessagesAdapter, this);
        mMailContentsPrefetchDecoration = new MailContentsPrefetchDecoration(getDataManager());
        getRecyclerView().setAdapter(mEndlessAdapter);
        getRecyclerView().addItemDecoration(mAdapterLoader);
        getRecyclerView().addItemDecoration(mMailContentsPrefetchDecoration);
        // With needNotify false the loader hears only later network changes, not the state
        // captured when the receiver was built.
        mNetworkReceiver.addListener(mAdapterLoader, false);
    }

    /**
     * A message row's id is its own id; a thread or meta-thread row uses its last message id, so a
     * thread whose newest message has id X gets X; any other item gets an empty id.
     */
    private StrategyPositionConverter.CustomIdConverter<AdapterViewHolder, String> getAdapterDecorator() {
        return new StrategyPositionConverter.CustomIdConverter<AdapterViewHolder, String>(mAdapter) {
            @Override
            public String getCustomId(int position) {
                MailListItem item = ((CommonMailListAdapter) getAdapter()).getListItem(position);
                if (item instanceof MailMessage) {
                    return ((MailMessage) item).getId();
                } else if (item instanceof MailThreadRepresentation) {
                    return ((MailThreadRepresentation) item).getLastMessageId();
                } else if (item instanceof MetaThread) {
                    return ((MetaThread) item).getLastMessageId();
                }
                return "";
            }
        };
    }

    /**
     * Remembers the last network state and hands each change to its listeners in the order they
     * were added.
     */
    private static class ActiveNetworkStateReceiver extends NetworkStateReceiver {

        private List<NetworkStateListener> mListenerList = new ArrayList<>();
        private NetworkState mLastNetworkState;

        public ActiveNetworkStateReceiver(Context context) {
            super(context);
            // Seeded from the current network info, so a listener added with needNotify true can
            // get a state before any broadcast arrives.
            mLastNetworkState = getNetworkState(context, getNetworkInfo(context));
        }

        @Override
        protected void onNetworkStateChanged(NetworkState networkState) {
            // Stored first, so a listener added later with needNotify true gets this latest state.
            mLastNetworkState = networkState;
            for (NetworkStateListener listener : mListenerList) {
                listener.onNetworkStateChanged(mLastNetworkState);
            }
        }

        // needNotify: pass the last known state to the new listener right away
        public void addListener(NetworkStateListener listener, boolean needNotify) {
            mListenerList.add(listener);
            // If the seeded state is null, a new listener gets nothing until the first broadcast,
            // even with needNotify true.
            if (mLastNetworkState != null && needNotify) {
                listener.onNetworkStateChanged(mLastNetworkState);
            }
        }
    }
}
