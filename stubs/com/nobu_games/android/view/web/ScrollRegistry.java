// Stand-in for the mail web view library's scroll registry (com.nobu_games.android.view.web.ScrollRegistry), which
// no reachable registry serves: the listener form of its scroll callbacks.
package com.nobu_games.android.view.web;

public final class ScrollRegistry {

    private ScrollRegistry() {
    }

    public enum ListenerState {
        LISTENING, COMPLETED
    }

    public interface OnScrollListener {
        ListenerState onScrolled(MailMessageContainer container, int x, int y);
    }
}
