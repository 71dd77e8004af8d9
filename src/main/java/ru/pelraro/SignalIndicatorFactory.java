/*
 * Builds an Indicator that turns the signal map into one ongoing, low-importance notification.
 * show joins the entries in map order as "key: value" into the text, and hide cancels the
 * notification. Every kind gets the same notification under one fixed id.
 */
package ru.pelraro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Makes the indicator of each kind: the composite one is an ongoing notification that lists every signal.
 */
public final class SignalIndicatorFactory {
    private static final String CHANNEL = "signal_indicator";
    private static final int NOTIFICATION_ID = 0x516;

    private SignalIndicatorFactory() {
    }

    public static SignalIndicatorManager.Indicator create(Context context, SignalIndicatorManager.SignalIndicatorNotifier kind) {
        // Captures the application context, so the indicator never holds the context that was
        // passed in.
        final Context appContext = context.getApplicationContext();
        final NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        return new SignalIndicatorManager.Indicator() {
            @Override
            public void show(Map<String, String> signals) {
                // Needs Android 8.0 or later, which SignalIndicatorManager.isSupported checks;
                // creating a channel that already exists does not reset it.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Signal", NotificationManager.IMPORTANCE_LOW));
                List<String> lines = new ArrayList<String>();
                for (Map.Entry<String, String> signal : signals.entrySet()) {
                    // For example, {connection=WIFI, push=2} becomes "connection: WIFI, push: 2".
                    lines.add(signal.getKey() + ": " + signal.getValue());
                }
                // The fixed id makes each show update the one notification in place instead of
                // adding another.
                manager.notify(NOTIFICATION_ID, new Notification.Builder(appContext, CHANNEL)
                        .setSmallIcon(android.R.drawable.stat_notify_sync)
                        .setContentTitle("Signal")
                        .setContentText(TextUtils.join(", ", lines))
                        .setOngoing(true)
                        .build());
            }

            @Override
            public void hide() {
                manager.cancel(NOTIFICATION_ID);
            }
        };
    }
}
