/*
 * Base for list controllers whose events carry a MailItemsHolder. The constructor creates the
 * event handler and a network receiver registered for connectivity broadcasts. Subclasses pass
 * their messages adapter and wrapper to setAdapters, which sets an endless adapter on the recycler
 * view with a scroll loader and a contents prefetch decoration, and adds the loader to the network
 * receiver. destroy removes the decorations, releases the wrapped adapter, destroys its banners
 * adapter when there is one and unregisters the receiver, so it expects setAdapters to have run.
 */
package ru.pelraro.mailbox.content.folders;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.EndlessAdapter;
import ru.pelraro.fragments.adapter.EndlessScrollDecoration;
import ru.pelraro.fragments.adapter.AdapterWrapper;
import ru.pelraro.fragments.mailbox.ControllerDelegate;
import ru.pelraro.fragments.mailbox.ControllerKind;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.MailItemsEventHandler;
import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.fragments.adapter.MailContentsPrefetchDecoration;
import ru.pelraro.mailbox.NetworkStateReceiver;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.event.MailItemsEventReceiver;
import ru.pelraro.util.NetworkStateListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.SafeReceiverRegistry;

@LogConfig(logLevel = Level.V, logTag = "MailItemsController")
public abstract class MailItemsController<T extends MailItem<?>, ID extends Serializable> extends BaseMessagesController<T, MailItemsHolder<T>, ID> {

    private static final Log LOG = Log.getLog(MailItemsController.class);
    private MailItemsEventReceiver<MailItemsHolder<T>> mReceiver;
    private EndlessAdapter<? extends BaseMailMessagesAdapter<T, ?>> mEndlessAdapter;
    private ActiveNetworkStateReceiver mNetworkReceiver;

    private MailContentsPrefetchDecoration mMailContentsPrefetchDecoration;
    private EndlessScrollDecoration mAdapterLoader;

    /**
     * Package-private, so only controllers in this package can extend it; the context given here
     * is also the one the network receiver is seeded from.
     */
    MailItemsController(MailItemsFragment fragment, SwipeRefreshLayout swipeRefresh,
                        OnRefreshControllerCallback<MailItemsHolder<T>> senderCallback, ControllerKind kind,
                        EditModeController editModeController, ID id, @Nullable ControllerDelegate controllerDelegate,
                        Context context) {
        super(fragment, swipeRefresh, senderCallback, kind, editModeController, id, controllerDelegate, context);
        mReceiver = createHeadersEventReceiver();
        // Created here so it exists before a subclass constructor calls setAdapters, which adds
        // the scroll loader to it.
        mNetworkReceiver = new ActiveNetworkStateReceiver(context);
        SafeReceiverRegistry.from(getContext())
                .register(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)).execute();
    }

    /**
     * Subclasses call this once from their constructor; each call adds decorations, and destroy
     * removes only the pair held in the fields.
     */
    protected void setAdapters(BaseMailMessagesAdapter<T, ?> mailMessagesAdapter, AdapterWrapper<?> nestedAdapterWrapper) {
        mEndlessAdapter = new EndlessAdapter<>(getContext(), nestedAdapterWrapper, mailMessagesAdapter);
        mAdapterLoader = new EndlessScrollDecoration(mEndlessAdapter, mailMessagesAdapter, this);
        mMailContentsPrefetchDecoration = new MailContentsPrefetchDecoration(getDataManager());
        getRecyclerView().setAdapter(mEndlessAdapter);
        getRecyclerView().addItemDecoration(mAdapterLoader);
        getRecyclerView().addItemDecoration(mMailContentsPrefetchDecoration);
        // needNotify false: the loader is told only of later network changes.
        mNetworkReceiver.addListener(mAdapterLoader, false);
    }

    @Override
    public EndlessAdapter<? extends BaseMailMessagesAdapter<T, ?>> getEndlessAdapter() {
        return mEndlessAdapter;
    }

    MailItemsEventReceiver<MailItemsHolder<T>> createHeadersEventReceiver() {
        return new MailItemsEventHandler<>(this);
    }

    @Override
    public MailItemsEventReceiver<MailItemsHolder<T>> getReceiver() {
        return mReceiver;
    }

    @Override
    public void destroy() {
        super.destroy();
        getRecyclerView().removeItemDecoration(mAdapterLoader);
        getRecyclerView().removeItemDecoration(mMailContentsPrefetchDecoration);
        // The wrapper is released first; its banners adapter is destroyed only when the wrapper is
        // a BannersAdapterWrapper and actually holds one.
        mEndlessAdapter.getWrappedAdapter().release();
        AdapterWrapper<?> adapterWrapper = mEndlessAdapter.getWrappedAdapter();
        if (adapterWrapper instanceof BannersAdapterWrapper) {
            BannersAdapter bannersAdapter = ((BannersAdapterWrapper) adapterWrapper).getBannersAdapter();
            if (bannersAdapter != null) {
                bannersAdapter.destroy();
            }
        }
        SafeReceiverRegistry.from(getContext())
                .unregister(mNetworkReceiver).execute();
    }

    /**
     * Protected and static so subclasses can reuse it; it keeps the last network state and passes
     * each change to its listeners in insertion order.
     */
    protected static class ActiveNetworkStateReceiver extends NetworkStateReceiver {

        private List<NetworkStateListener> mListenerList = new ArrayList<>();
        private NetworkState mLastNetworkState;

        public ActiveNetworkStateReceiver(Context context) {
            super(context);
            // Seeded from the current network info, so needNotify can report a state before any
            // broadcast.
            mLastNetworkState = getNetworkState(context, getNetworkInfo(context));
        }

        @Override
        protected void onNetworkStateChanged(NetworkState networkState) {
            mLastNetworkState = networkState;
            for (NetworkStateListener listener : mListenerList) {
                listener.onNetworkStateChanged(mLastNetworkState);
            }
        }

        // needNotify: pass the last known state to the new listener right away
        public void addListener(NetworkStateListener listener, boolean needNotify) {
            mListenerList.add(listener);
            // A null seeded state means nothing is reported until the first broadcast arrives.
            if (mLastNetworkState != null && needNotify) {
                listener.onNetworkStateChanged(mLastNetworkState);
            }
        }
    }
}
