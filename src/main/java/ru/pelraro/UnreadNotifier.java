/*
 * Reports the "unread" signal as the accounts' unread count in decimal text. It reports once on
 * start and again on each change to folder content, through an observer that start registers with
 * the data manager and stop releases.
 */
package ru.pelraro;

import android.content.Context;

import ru.pelraro.mailbox.content.ContentObserver;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Reports the accounts' unread count whenever the folders change.
 */
class UnreadNotifier extends SignalNotifier {
    private final ContentObserver observer = new ContentObserver() {
        @Override
        public void onContentChanged() {
            reportUnread();
        }

        @Override
        public String[] getContentTypes() {
            return new String[]{"vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder"};
        }
    };

    UnreadNotifier(Context context, SignalDataSource dataSource) {
        super(context, dataSource, "unread");
    }

    private void reportUnread() {
        report(String.valueOf(CommonDataManager.from(context).getAccountsUnreadCount()));
    }

    @Override
    void start() {
        CommonDataManager.from(context).observe(observer);
        // Reports at once, so the value is current before any change arrives; for example, 5
        // unread reports "5".
        reportUnread();
    }

    @Override
    void stop() {
        CommonDataManager.from(context).release(observer);
    }
}
