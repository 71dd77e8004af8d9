package ru.pelraro.fragments.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Follows, on every drawing pass, how far the user has scrolled a mail list, so that the contents of the mails
 * up to there can be fetched before they are opened. Fetching mail contents is part of reading a mail, which is
 * not in the build yet; until then this only keeps the farthest position.
 */
public class MailContentsPrefetchDecoration extends RecyclerView.ItemDecoration implements ScrollPositionListener {
    private final CommonDataManager dataManager;
    /**
     * NO_POSITION is -1, so the first visible position replaces it.
     */
    private int farthestPosition = RecyclerView.NO_POSITION;

    public MailContentsPrefetchDecoration(CommonDataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Skipped on passes where items were added or removed.
        if (!state.didStructureChange()) {
            // Needs a LinearLayoutManager. With no rows visible this gives -1, which leaves the
            // farthest position as it is.
            onLastVisiblePosition(((LinearLayoutManager) parent.getLayoutManager()).findLastVisibleItemPosition());
        }
    }

    @Override
    public void onLastVisiblePosition(int lastVisiblePosition) {
        // Only grows: scrolling back up keeps the farthest position.
        farthestPosition = Math.max(farthestPosition, lastVisiblePosition);
    }
}
