package ru.pelraro.ctrl;

import android.content.Context;

/**
 * Shows the unread count on the launcher icon's badge.
 */
public final class UnreadCountUpdater {

    private UnreadCountUpdater() {
    }

    /**
     * The count is passed on as given; nothing here checks its range.
     */
    public static void update(Context context, int unreadCount) {
        me.leolin.shortcutbadger.a_2.a(context, unreadCount);
    }
}
