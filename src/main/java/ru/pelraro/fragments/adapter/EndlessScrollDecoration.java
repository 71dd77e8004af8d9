/*
 * Drives paging for an EndlessAdapter: on each draw it reads the last visible row, asks the
 * LoadMoreListener for a refresh when the wrapped list is empty, or for more items when the user
 * is within ten rows of the end. It registers itself with the adapter as appending listener and
 * retry click handler, and tracks network state so that a reconnect or a retry tap forces the next
 * request.
 */
package ru.pelraro.fragments.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.pelraro.mailbox.NetworkStateReceiver;
import ru.pelraro.util.NetworkStateListener;
import ru.pelraro.utils.AccountTypeChecker;

public class EndlessScrollDecoration extends RecyclerView.ItemDecoration implements View.OnClickListener, EndlessAdapter.KeepOnAppendingListener, ScrollPositionListener, NetworkStateListener {

    private final EndlessAdapter<?> endlessAdapter;
    private final RecyclerView.Adapter<?> wrappedAdapter;
    /**
     * Item count at the last request; near the end a new request is made only after this count
     * changes or moreRequested is set.
     */
    private int lastLoadedCount = 0;
    private final LoadMoreListener loadMoreListener;
    private boolean refreshRequested = false;
    private boolean moreRequested = false;
    private boolean connected;

    public EndlessScrollDecoration(EndlessAdapter<?> endlessAdapter, RecyclerView.Adapter<?> notEndlessAdapter,
                                   LoadMoreListener loadMoreListener) {
        this.endlessAdapter = endlessAdapter;
        this.wrappedAdapter = notEndlessAdapter;
        this.endlessAdapter.setAppendingListener(this);
        this.endlessAdapter.setRetryClickListener(this);
        this.loadMoreListener = loadMoreListener;

        connected = AccountTypeChecker.hasInternetConnection(this.endlessAdapter.getContext());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Draws that follow a structure change are skipped; the layout manager must be a
        // LinearLayoutManager.
        if (!state.didStructureChange()) {
            int lastVisiblePosition = ((LinearLayoutManager) parent.getLayoutManager()).findLastVisibleItemPosition();
            onLastVisiblePosition(lastVisiblePosition);
        }
    }

    @Override
    public void onClick(View v) {
        // Retry does nothing while offline; otherwise it forces a request, passing the wrapped
        // item count so the near-end test succeeds.
        if (connected) {
            moreRequested = true;
            onLastVisiblePosition(wrappedAdapter.getItemCount());
        }
    }

    @Override
    public void onLastVisiblePosition(int lastVisiblePosition) {
        if (endlessAdapter.isKeepOnAppending()) {
            if (lastVisiblePosition >= endlessAdapter.getItemCount()) {
                throw new IndexOutOfBoundsException("lastVisiblePosition was: " + lastVisiblePosition + ", but itemCount: " + endlessAdapter.getItemCount());
            }

            if (!maybeRequestRefresh()) {
                if (isNearEnd(lastVisiblePosition)) {
                    // Example: after a request at 51 items, later near-end draws ask again only
                    // once the count moves off 51, so each count triggers at most one request
                    // unless one is forced.
                    moreRequested = moreRequested || lastLoadedCount != endlessAdapter.getItemCount();
                    if (moreRequested) {
                        resetLoadState();
                        loadMoreListener.onMoreItemsRequired();
                    }
                }
            }
        }
    }

    private boolean maybeRequestRefresh() {
        boolean isEmpty = wrappedAdapter.getItemCount() == 0;
        // Only the first empty observation triggers a refresh; the flag clears once the list has
        // items, so emptying it again triggers another.
        boolean needRefresh = isEmpty && !refreshRequested;
        if (needRefresh) {
            refreshRequested = true;
            resetLoadState();
            loadMoreListener.onRefreshRequired();
        } else if (!isEmpty) {
            refreshRequested = false;
        }
        return needRefresh;
    }

    private void resetLoadState() {
        lastLoadedCount = endlessAdapter.getItemCount();
        moreRequested = false;
    }

    private boolean isNearEnd(int lastVisiblePosition) {
        // Example: with 51 items, last visible positions 41 and above count as near the end.
        return lastVisiblePosition + 10 >= endlessAdapter.getItemCount();
    }

    @Override
    public void onKeepOnAppendingChanged(boolean keepOnAppending) {
        // Turning appending on forces the next near-end request; turning it off clears any forced
        // request.
        this.moreRequested = keepOnAppending;
    }

    @Override
    public void onNetworkStateChanged(NetworkStateReceiver.NetworkState state) {
        // Only a change from disconnected to connected forces a request; other non-NONE states
        // change nothing.
        if (state != NetworkStateReceiver.NetworkState.NONE) {
            if (!connected) {
                connected = true;
                moreRequested = true;
            }
        } else {
            connected = false;
        }
    }
}
