/*
 * Reports a "push" signal: start registers a content observer for the new-mail push table and
 * reports once, each change reports the row count again, and stop releases the observer.
 */
package ru.pelraro;

import android.content.Context;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.ContentObserver;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.push.NewMailPush;

/**
 * Reports how many new-mail pushes are waiting whenever they change.
 */
class PushNotifier extends SignalNotifier {
    private final ContentObserver observer = new ContentObserver() {
        @Override
        public void onContentChanged() {
            reportPushes();
        }

        @Override
        public String[] getContentTypes() {
            // The observer matches on the table's directory content type, which is built from the
            // table name.
            return new String[]{"vnd.android.cursor.dir/vnd.com.my.mailbox.content." + NewMailPush.TABLE_NAME};
        }
    };

    PushNotifier(Context context, SignalDataSource dataSource) {
        super(context, dataSource, "push");
    }

    private void reportPushes() {
        try {
            // A failed count reports "unknown" instead of leaving the previous value shown.
            report(String.valueOf(MailContentProvider.getDao(context, NewMailPush.class).countOf()));
        } catch (SQLException e) {
            report("unknown");
        }
    }

    @Override
    void start() {
        CommonDataManager.from(context).observe(observer);
        reportPushes();
    }

    @Override
    void stop() {
        CommonDataManager.from(context).release(observer);
    }
}
