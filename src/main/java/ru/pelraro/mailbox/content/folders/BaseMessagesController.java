/*
 * Ties a mail list screen together. A SwipeRefreshLayout holds the RecyclerView, an item
 * decoration's animation updates redraw the list, and a MetaThreadsAdapter sends its quick actions
 * to the edit mode controller and to analytics. Subclasses supply the adapters, the receiver and
 * the MailItemsEvent through the abstract methods. Scroll callbacks become loadMore calls on that
 * event: the loaded item count when more items are needed, and 0 when a refresh is required.
 */
package ru.pelraro.mailbox.content.folders;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.my.mail.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.EndlessAdapter;
import ru.pelraro.fragments.adapter.ScrollPositionListener;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadsAdapter;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.fragments.mailbox.MailsItemDecoration;
import ru.pelraro.fragments.mailbox.SnackbarHolder;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.event.MailItemsEvent;
import ru.pelraro.mailbox.content.event.MailItemsEventReceiver;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * T is the list item type, V types both the refresh callback and the receiver, and ID is the
 * container id passed to obtainItemsEvent.
 */
public abstract class BaseMessagesController<T extends MailListItem<?>, V, ID extends Serializable> implements ScrollPositionListener.LoadMoreListener,
        MailsItemDecoration.AnimationUpdateListener {
    private final MailItemsFragment mAccessorFragment;
    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private final OnRefreshControllerCallback<V> mCallback;
    private final EditModeController mEditModeController;
    private final Context mContext;
    private final MailsItemDecoration mMailsDecor;
    private final RecyclerView mRecyclerView;
    @Nullable
    private final SnackbarHolder mSnackbarHolder;
    private final ID mContainerId;
    /**
     * Created once in the constructor with a single MetaThreadActions, so that instance's flags
     * are shared by every meta thread the adapter shows.
     */
    private MetaThreadsAdapter mMetaThreadsAdapter;
    @Nullable
    private MailItemsEvent<T, ID, ?> mItemsEvent;

    BaseMessagesController(MailItemsFragment accessorFragment, SwipeRefreshLayout swipeRefreshLayout, OnRefreshControllerCallback<V> callback
            , MailsItemDecoration mailsDecor, EditModeController editModeController, ID containerId, @Nullable SnackbarHolder snackbarHolder, Context context) {
        mAccessorFragment = accessorFragment;
        mEditModeController = editModeController;
        mContext = context;
        mSwipeRefreshLayout = swipeRefreshLayout;
        mCallback = callback;
        mMailsDecor = mailsDecor;
        // Registers this controller, so decoration animation updates call onAnimationUpdate.
        mMailsDecor.setAnimationUpdateListener(this);
        // mSwipeRefreshLayout and mMailsDecor must be set before this line, because
        // initRecyclerView finds the list in the layout and attaches the decoration. An override
        // runs before any subclass constructor body.
        mRecyclerView = initRecyclerView();
        mSnackbarHolder = snackbarHolder;
        mMetaThreadsAdapter = new MetaThreadsAdapter(context, new MetaThreadActions());
        mContainerId = containerId;
    }

    protected RecyclerView initRecyclerView() {
        final RecyclerView recyclerView = findRecyclerView();
        recyclerView.addItemDecoration(mMailsDecor);
        return recyclerView;
    }

    private RecyclerView findRecyclerView() {
        // Only the presence of some child is checked. The list is then found by id among the
        // layout's descendants and cast, so a view with that id of another type fails with
        // ClassCastException.
        if (mSwipeRefreshLayout.getChildCount() > 0) {
            View childAt = mSwipeRefreshLayout.findViewById(R.id.recycler_view);
            return (RecyclerView) childAt;
        }
        throw new IllegalStateException("SwipeRefreshView must contains RecyclerView as first child");
    }

    public MetaThreadsAdapter getMetaThreadsAdapter() {
        return mMetaThreadsAdapter;
    }

    public MailsItemDecoration getMailsDecor() {
        return mMailsDecor;
    }

    public void destroy() {
        // Undoes the constructor's addItemDecoration, then lets the decoration release its own
        // resources.
        mRecyclerView.removeItemDecoration(mMailsDecor);
        mMailsDecor.release();
    }

    public void onControllerApplied() {
        // Asks the subclass for the event tied to this fragment and container id; from then on,
        // paging and refresh calls reach it.
        mItemsEvent = obtainItemsEvent(mAccessorFragment, mContainerId);
    }

    /**
     * Removes the event from the fragment and stops its loading, so a recreated controller does
     * not keep an old one active.
     */
    public void onControllerWillBeRecreated() {
        if (mItemsEvent != null) {
            mAccessorFragment.removeDetachable(mItemsEvent);
            mItemsEvent.release();
            mItemsEvent = null;
        }
    }

    public abstract MailItemsEventReceiver<V> getReceiver();

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public Context getContext() {
        return mContext;
    }

    public OnRefreshControllerCallback<V> getCallback() {
        return mCallback;
    }

    public abstract BaseMailMessagesAdapter<T, ?> getMailsAdapter();

    public abstract HeaderInfo getHeaderInfoFromItem(T item);

    public CommonDataManager getDataManager() {
        // Looked up from the context on every call; the controller caches nothing.
        return CommonDataManager.from(mContext);
    }

    public abstract EndlessAdapter<? extends BaseMailMessagesAdapter<T, ?>> getEndlessAdapter();

    public String buildEditModeTitle(int checkedCount) {
        // A plain count, so 3 checked items give "3". Subclasses may override it for a richer
        // title.
        return String.valueOf(checkedCount);
    }

    public void startRefresh() {
        // setRefreshing is called only when the state actually changes, so repeated calls do
        // nothing; stopRefresh uses the same guard.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    public void stopRefresh() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Nullable
    public SnackbarHolder getSnackbarHolder() {
        return mSnackbarHolder;
    }

    @Override
    public void onAnimationUpdate() {
        // Decoration offsets are recomputed and the list is redrawn each time the decoration
        // reports an update.
        mRecyclerView.invalidateItemDecorations();
        mRecyclerView.invalidate();
    }

    public abstract String getMailItemClickName();

    public EditModeController getEditModeController() {
        return mEditModeController;
    }

    @Override
    public void onMoreItemsRequired() {
        if (mItemsEvent != null) {
            // The count of loaded items is passed as the offset, so the next page starts after them.
            int currentItemCount = getLoadedItemsCount();
            // With 40 items loaded, the request is loadMore(40).
            mItemsEvent.loadMore(currentItemCount);
        }
    }

    /**
     * The number of items the list has loaded; a list that shows only some of them (a filtered one) says how many.
     */
    protected int getLoadedItemsCount() {
        return getMailsAdapter().getItemCount();
    }

    @Override
    public void onRefreshRequired() {
        if (mItemsEvent != null) {
            // Unlike onMoreItemsRequired, the loaded count is ignored and 0 is passed.
            mItemsEvent.loadMore(0);
        }
    }

    public void onRefresh() {
        if (mItemsEvent != null) {
            // Goes to the event's own refresh rather than to loadMore.
            mItemsEvent.refresh();
        }
    }

    protected abstract MailItemsEvent<T, ID, ?> obtainItemsEvent(MailItemsFragment fragment, ID containerId);

    @Analytics
    private void onMetaThreadOpened() {
        Context context = getContext();
        LinkedHashMap<String, String> analyticsEventLabel = new LinkedHashMap<>();
        // Every analytics method here sends only when the context is not a DetachedContext. The
        // open event carries an empty label map.
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("MetaThread_Click_Action", analyticsEventLabel);
        }
    }

    @Analytics
    private void onMetaThreadQaClosedWithoutAction() {
        Context context = getContext();
        Map<String, String> analyticsEventLabel = new LinkedHashMap<>();
        analyticsEventLabel.put("action", String.valueOf("HideNoAction"));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("MetaThread_Quick_Action", analyticsEventLabel);
        }
    }

    @Analytics
    private void onMetaThreadQaMarkAction() {
        Context context = getContext();
        Map<String, String> analyticsEventLabel = new LinkedHashMap<>();
        analyticsEventLabel.put("action", String.valueOf("Mark"));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("MetaThread_Quick_Action", analyticsEventLabel);
        }
    }

    @Analytics
    private void onMetaThreadQaDeleteAction() {
        Context context = getContext();
        Map<String, String> analyticsEventLabel = new LinkedHashMap<>();
        analyticsEventLabel.put("action", String.valueOf("Delete"));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("MetaThread_Quick_Action", analyticsEventLabel);
        }
    }

    /**
     * Receives header results of type V and new counter values; the controller only stores it and
     * hands it out.
     */
    public interface OnRefreshControllerCallback<R> {
        void onUpdateHeadersComplete(R headers);

        void onUpdateCounter(long newCount);
    }

    /**
     * Two flags follow one open-to-close cycle of the quick actions: mIsOpened is set on show,
     * mActionPerformed on move to bin or mark, and both are cleared on close.
     */
    public class MetaThreadActions implements MetaThreadActionListener {

        private boolean mActionPerformed = false;
        private boolean mIsOpened = false;

        @Analytics
        @Override
        public void onActionsOpened(@NonNull MetaThread metaThread) {
            // The flag is set before the analytics check, so the cycle is tracked even under a
            // DetachedContext.
            mIsOpened = true;

            Context context = getContext();
            Map<String, String> analyticsEventLabel = new LinkedHashMap<>();
            analyticsEventLabel.put("action", String.valueOf("Show"));
            if (!(context instanceof DetachedContext)) {
                AnalyticsTracker.getInstance(context).trackEvent("MetaThread_Quick_Action", analyticsEventLabel);
            }
        }

        @Override
        public void onMoveToBin(@NonNull MetaThread metaThread) {
            // Edit mode calls take lists, so the one meta thread is wrapped in a one-element list.
            getEditModeController().moveToBin(Collections.singletonList(metaThread));
            onMetaThreadQaDeleteAction();
            mActionPerformed = true;
        }

        @Override
        public void onMarkRead(@NonNull MetaThread metaThread) {
            // Applies MarkOperation.UNREAD_UNSET to the single meta thread, then reports the Mark
            // action.
            getEditModeController().mark(MarkOperation.UNREAD_UNSET, Collections.singletonList(metaThread));
            onMetaThreadQaMarkAction();

            mActionPerformed = true;
        }

        @Override
        public void onClick(@NonNull MetaThread metaThread) {
            // The application context is used rather than an activity, so FLAG_ACTIVITY_NEW_TASK
            // below is required for startActivity to work.
            Context context = getDataManager().getApplicationContext();
            // The action string comes from a resource, and the meta thread's folder id goes as an
            // extra.
            context.startActivity(new Intent(context.getString(R.string.action_open_meta_thread_folder)).
                    putExtra("extra_meta_thread_folder", metaThread.getFolderId()).
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            onMetaThreadOpened();
        }

        @Override
        public void onActionsClosed(@NonNull MetaThread metaThread) {
            // Trace: opened then closed gives HideNoAction; opened, marked, closed gives nothing;
            // a close with no open also gives nothing. Both flags reset so the next cycle starts
            // clean.
            if (!mActionPerformed && mIsOpened) {
                onMetaThreadQaClosedWithoutAction();
            }
            mActionPerformed = false;
            mIsOpened = false;
        }
    }
}
