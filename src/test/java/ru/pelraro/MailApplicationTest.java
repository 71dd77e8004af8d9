/*
 * Checks what the application's start leaves in the app Robolectric builds from the manifest for
 * each test: services registered in the locator, a log written both to memory and to a file, a
 * launcher screen with its content frame, and a default uncaught-exception handler that logs the
 * error and counts the crash.
 */
package ru.pelraro;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.pelraro.ui.MailboxActivity;
import ru.pelraro.util.AppContext;
import ru.pelraro.util.ErrorSnackbarBuilder;
import ru.pelraro.util.EventCounter;
import ru.pelraro.util.MessageBuilder;
import ru.pelraro.util.log.Log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MailApplicationTest {

    @Test
    public void startRunsInitializersAndShowsLauncher() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getLocator().locate(AppContext.class));
        assertNotNull(app.getLocator().locate(EventCounter.class));
        assertNotNull(app.getLocator().locate(MessageBuilder.class));
        assertNotNull(app.getLocator().locate(AppReporter.class));
        assertNotNull(app.getLocator().locate(ErrorSnackbarBuilder.class));
        // The in-memory log already holds the start's own line before the test writes anything.
        assertTrue(app.getLocator().locate(MassOperationItem.class).getLogLines().toString().contains("Logging initiated"));

        Log.getLog(MailApplicationTest.class).i("written to the file log");
        // The file is read straight after the call with no waiting, so the line must be written by
        // the time i() returns.
        File log = new File(AttachStorage.getInstance(app).getDirectory(), "logs/mail.log.0");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("written to the file log"));

        Activity activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
        assertNotNull(activity.findViewById(com.my.mail.R.id.content_frame));
    }

    @Test
    public void startInstallsUncaughtExceptionChainThatLogs() {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        // Calling the handler directly on the test thread runs the whole chain without any thread
        // dying.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        assertTrue(app.getLocator().locate(MassOperationItem.class).getLogLines().toString().contains("boom"));
        // The count is exactly 1 because each test gets fresh preferences, so only this test's
        // crash is counted.
        assertEquals(1, app.getSharedPreferences("analytics_holder", 0).getInt("crash_count", 0));
    }
}
