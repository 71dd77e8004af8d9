// Stand-in for ScrollRegistry of com.nobu_games.android.view.web (no registry serves it): the listeners of a
// MailMessageContainer's scroll, one a position, told in position order; one that answers COMPLETED is dropped.
package com.nobu_games.android.view.web;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

public class ScrollRegistry {

    public enum Position {
        TOOLBAR, MESSAGE_SHOWED, TOP_AD_BLOCK, ITALIA_AD, BOTTOM_AD_BLOCK
    }

    public enum ListenerState {
        LISTENING, COMPLETED
    }

    public interface OnScrollListener {
        ListenerState onScrolled(MailMessageContainer container, int x, int y);
    }

    private final Map<Position, OnScrollListener> mListeners = new EnumMap<>(Position.class);

    public void register(Position position, OnScrollListener listener) {
        mListeners.put(position, listener);
    }

    /**
     * Tells every listener of a scroll by (dx, dy).
     */
    public void onScrolled(MailMessageContainer container, int dx, int dy) {
        Iterator<OnScrollListener> it = mListeners.values().iterator();
        while (it.hasNext()) {
            if (it.next().onScrolled(container, dx, dy) == ListenerState.COMPLETED) {
                it.remove();
            }
        }
    }

    /**
     * Tells the listeners again where the container stands, as after a scroll of nothing.
     */
    public void invalidate(MailMessageContainer container) {
        onScrolled(container, 0, 0);
    }
}
