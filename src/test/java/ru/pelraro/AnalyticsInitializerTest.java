/*
 * Robolectric tests that start the application against a stub mail server and check how loading
 * the configuration affects analytics. Events tracked before the privacy policy is accepted are
 * held until then. The reporter takes its segment and behaviour values from the RB configuration.
 * ServedApplication starts the server and stores its URL in the default preferences before the
 * real onCreate. A static field hands that server to the test instance, and tearDown stops it.
 */
package ru.pelraro;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import mailserver.StubMailServer;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.server.DefaultHostProvider;
import ru.pelraro.util.CompositeEventLogger;
import ru.pelraro.util.EventLoggerCache;
import ru.pelraro.util.Reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = AnalyticsInitializerTest.ServedApplication.class)
public class AnalyticsInitializerTest {

    /**
     * The app started with the stub server in its setting, so that the start's own configuration load reaches it.
     */
    public static class ServedApplication extends MailApplication {
        static StubMailServer server;

        @Override
        public void onCreate() {
            try {
                // The server is started before super.onCreate so that its URL exists when the
                // application's start asks for the configuration.
                server = new StubMailServer().start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(DefaultHostProvider.PREF_SERVER_URL, server.getUrl()).commit();
            super.onCreate();
        }
    }

    private MailApplication app;
    private StubMailServer server;

    @Before
    public void setUp() throws Exception {
        // Robolectric creates the application for each test, so this is the server that its
        // onCreate has just started.
        app = (MailApplication) RuntimeEnvironment.getApplication();
        server = ServedApplication.server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The configuration holder made as the start makes it; waits until its load has been told to the listeners.
     */
    private void loadConfiguration() throws Exception {
        // get waits up to ten seconds for the load. Idling the main looper then runs the callbacks
        // the load posted to the main thread.
        new ConfigurationProvider().createConfiguration(app).getConfigurationCommand().get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eventBeforeConfigurationIsCachedAndReachesTheLoggersOnlyOnceTheGateOpens() throws Exception {
        AnalyticsTracker.getInstance(app).trackEvent("Cached_Event", Collections.singletonMap("k", "v"));
        // This waits for the load that the application's own start began, not for a new holder.
        ConfigurationHolder.from(app).getConfigurationCommand().get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        // Once the configuration is in but the gate is still closed, the locator still holds the
        // cache and Flurry has not seen the event.
        assertTrue(app.getLocator().locate(EventLogger.class) instanceof EventLoggerCache);
        assertFalse(FlurryAgent.getLoggedEvents().toString().contains("Cached_Event"));

        // Opening the gate swaps the cache for the composite logger. The held event reaches Flurry
        // later, so the test polls with waitFor.
        app.getLocator().locate(ConfigurationReadyGate.class).onPrivacyPolicyAccepted();
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FlurryAgent.getLoggedEvents().toString().contains("Cached_Event");
            }
        });
        assertTrue(app.getLocator().locate(EventLogger.class) instanceof CompositeEventLogger);
        // The message argument prints every logged event if the assertion fails.
        assertTrue(FlurryAgent.getLoggedEvents().toString(), FlurryAgent.getLoggedEvents().toString().contains("Cached_Event{"));
    }

    @Test
    public void alphaTestReporterTakesSegmentAndBehaviourFromTheConfiguration() throws Exception {
        String config = "{\"config\": {\"segment\": \"beta\", \"behaviorName\": \"fast\"}}";
        // The same JSON goes to the stub server and into the stored RB file, so the reporter sees
        // these values whichever source the load takes.
        server.getConfig().setRb(config);
        Files.write(new File(app.getFilesDir(), ConfigurationType.RB.getFileName()).toPath(), config.getBytes(StandardCharsets.UTF_8));
        loadConfiguration();
        Reporter reporter = app.getLocator().locate(Reporter.class);
        // The reporter's keys are "_segment" and the lowercase "behaviorname", not the
        // configuration's field names.
        assertEquals("beta", reporter.getParams().get("_segment"));
        assertEquals("fast", reporter.getParams().get("behaviorname"));
    }
}
