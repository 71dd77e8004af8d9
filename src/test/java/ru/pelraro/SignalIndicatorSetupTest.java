package ru.pelraro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import mailserver.StubMailServer;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.server.DefaultHostProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignalIndicatorSetupTest.IndicatorOnApplication.class)
public class SignalIndicatorSetupTest {

    /**
     * The app started with a stored configuration that turns the indicator on, and the indicator chosen.
     */
    public static class IndicatorOnApplication extends MailApplication {
        @Override
        public void onCreate() {
            try {
                Files.write(new File(getFilesDir(), ConfigurationType.RB.getFileName()).toPath(),
                        "{\"config\": {\"lightModeEnabled\": true}}".getBytes(StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_signal_indicator", true).commit();
            super.onCreate();
        }
    }

    /**
     * The app started with the indicator chosen and no stored configuration (so the indicator is off), pointed at a
     * server whose configuration turns it on: the start's own configuration load changes it after start.
     */
    public static class ServerTurnsOnApplication extends MailApplication {
        static StubMailServer server;

        @Override
        public void onCreate() {
            try {
                server = new StubMailServer().start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            server.getConfig().setRb("{\"config\": {\"lightModeEnabled\": true}}");
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(DefaultHostProvider.PREF_SERVER_URL, server.getUrl())
                    .putBoolean("is_signal_indicator", true).commit();
            super.onCreate();
        }
    }

    @Test
    public void theIndicatorShowsAtStart() throws Exception {
        assertEquals(1, waitForNotifications().size());
    }

    /**
     * The server's configuration turns the indicator on after start; the notifiers report at once, no broadcast needed.
     */
    @Test
    @Config(application = ServerTurnsOnApplication.class)
    public void aConfigurationFromTheServerTurnsTheIndicatorOn() throws Exception {
        try {
            List<Notification> shown = waitForNotifications();
            assertEquals(1, shown.size());
            String text = shown.get(0).extras.getString(Notification.EXTRA_TEXT);
            assertTrue(text, text.contains("connection: "));
        } finally {
            ServerTurnsOnApplication.server.stop();
        }
    }

    private static List<Notification> waitForNotifications() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 200 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shadowOf(notifications).getAllNotifications();
    }
}
