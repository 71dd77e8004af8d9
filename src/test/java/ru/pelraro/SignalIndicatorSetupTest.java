/*
 * Starts the app through a subclass that prepares its environment before the normal start runs,
 * then waits for the start to post a notification. The configuration file and the preference are
 * written in onCreate before super.onCreate(), so the start reads them as if stored by an earlier
 * run. The test waits up to 30 s for any notification, then requires exactly one.
 */
package ru.pelraro;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IContentService;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import ru.pelraro.config.dto.ConfigurationType;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignalIndicatorSetupTest.IndicatorOnApplication.class)
public class SignalIndicatorSetupTest {

    /**
     * The app started with a stored configuration that turns the indicator on, and the indicator chosen. Android's
     * content service, which the sync notifier listens to, is one that Robolectric does not have: here it takes the
     * listener and reports nothing.
     */
    public static class IndicatorOnApplication extends MailApplication {
        @Override
        public void onCreate() {
            // Registered before super.onCreate(), since the start is what reaches the content
            // service.
            ShadowServiceManager.addBinderService("content", IContentService.class,
                    ReflectionHelpers.createNullProxy(IContentService.class));
            try {
                // The JSON is wrapped in a "config" object and written to the file
                // ConfigurationType.RB names, the same layout InstallConfiguration writes.
                Files.write(new File(getFilesDir(), ConfigurationType.RB.getFileName()).toPath(),
                        "{\"config\": {\"lightModeEnabled\": true}}".getBytes(StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                // onCreate cannot throw a checked exception, so a failed write stops the start
                // with an unchecked one.
                throw new IllegalStateException(e);
            }
            // commit() stores the choice synchronously, before the start reads it.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_signal_indicator", true).commit();
            super.onCreate();
        }
    }

    @Test
    public void theIndicatorShowsAtStart() throws Exception {
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
        // No looper run happens between the wait and this check, so it counts exactly what was
        // posted when the wait ended.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
