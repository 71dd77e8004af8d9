/*
 * Posts and removes the app's mail notifications through the application context. Clearing deletes
 * the given new-mail pushes with a database command run through the arbiter. Then, on the default
 * scheduler, it cancels the account's new-mail notification when all pushes were meant or none
 * remain, and tells observers of the push table that it changed. Error notifications get a channel
 * on newer Android and a pending intent that opens the mailbox at a given account and folder.
 */
package ru.pelraro.util.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.j256.ormlite.stmt.SelectArg;
import com.my.mail.R;

import java.sql.SQLException;

import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.mailbox.cmd.database.DeleteNewMailPushes;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.MailboxActivity;

/**
 * The app's mail notifications: an account's new-mail notification (tagged with the account) goes once its pushes
 * are cleared; errors of work done in the background are shown as notifications that open the mailbox.
 */
public class NotificationHandler {

    /**
     * Id of the new-mail notification. The account name is its tag, so each account has its own
     * notification and cancelling needs both the tag and the id.
     */
    static final int NEW_MAIL_ID = 1;
    private static final String CHANNEL = "mail";

    private final Context mContext;

    private NotificationHandler(Context context) {
        // Holds the application context, so keeping this object does not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    public static NotificationHandler from(Context context) {
        return new NotificationHandler(context);
    }

    /**
     * Forgets the pushes; when none of the account's are left, its notification goes too.
     */
    public void clearNotification(final ClearNotificationParams params) {
        new DeleteNewMailPushes(mContext, params).execute(ArbiterFactory.getInstance(mContext))
                .observe(Schedulers.getDefault(), new DoneObserver<AsyncDbHandler.CommonResponse<NewMailPush, String>>() {
                    @Override
                    public void onDone(AsyncDbHandler.CommonResponse<NewMailPush, String> result) {
                        // Null message ids mean the whole account is cleared at once. Otherwise
                        // the notification goes only when the account has no pushes left.
                        if (params.getMessageIds() == null || hasNoPushes(params.getAccount())) {
                            NotificationManagerCompat.from(mContext).cancel(params.getAccount(), NEW_MAIL_ID);
                        }
                        // Runs whether or not the notification was cancelled, so anything watching
                        // the push table reloads.
                        CommonDataManager.from(mContext).notifyResourceChanged(
                                Uri.parse("content://" + MailContentProvider.AUTHORITY + "/" + NewMailPush.TABLE_NAME));
                    }
                });
    }

    private boolean hasNoPushes(String account) {
        try {
            return MailContentProvider.getDao(mContext, NewMailPush.class).queryBuilder().where()
                    .eq(NewMailPush.COL_NAME_PROFILE_ID, new SelectArg(account)).countOf() == 0;
        } catch (SQLException e) {
            // A failed count is treated as no pushes, so the notification is cancelled rather than
            // left in place.
            return true;
        }
    }

    /**
     * One notification per account and error (a newer one of the same error replaces it); it opens the mailbox at
     * the account's folder.
     */
    public void showErrorNotification(String title, String message, String account, long folderId) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android O. Creating one again with the same id does not
            // duplicate it, so this is done on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    mContext.getString(R.string.notification_error_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(mContext, MailboxActivity.class)
                .putExtra("account", account)
                .putExtra("folder_id", folderId);
        // The request code hashes the account and folder, so each folder gets its own pending
        // intent. FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_IMMUTABLE makes the intent
        // immutable.
        PendingIntent intent = PendingIntent.getActivity(mContext, (account + "/" + folderId).hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The tag is the account and the id is the message text's hash. So the same message for
        // the same account replaces the earlier notification, while different messages stack.
        // Auto-cancel removes the notification when it is tapped.
        NotificationManagerCompat.from(mContext).notify(account, message.hashCode(), new NotificationCompat.Builder(mContext, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build());
    }
}
