/*
 * Robolectric tests of how the configuration is put together. The bundled etalon is used when no
 * files are stored. Stored files are merged by type priority. The server's values replace stale
 * stored data and are written back. A field with the wrong type is reported while the rest loads.
 * Strings and images sent by the server reach the app's resources. setUp replaces the EventLogger
 * with a recorder and starts a StubMailbox. Each test then writes files or sets the stub server's
 * configuration and builds a fresh holder with start.
 */
package ru.pelraro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.my.mail.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ru.pelraro.analytics.EventLogger;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.cache.MailResources;
import ru.pelraro.mailbox.content.cache.ResourceMemcacheImpl;
import ru.pelraro.ui.MailFileBrowserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationProviderTest {

    private MailApplication app;
    private StubMailbox mailbox;
    /**
     * Filled by the logger set up in setUp. Each entry is an event name starting with "Config",
     * followed by its parameter map as text.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        InstallConfiguration.settleStart(app);
        // -1 is below any stamp that a real request leaves. That lets the refresh test's check for
        // a value above zero prove that a new request was stamped.
        ConfigurationRepository.setLastRequestTime(app, -1);
        mailbox = new StubMailbox(app, false);
        // A later registration replaces the earlier one in the Locator, so from here on the
        // application's events go to this recorder.
        app.getLocator().register(EventLogger.class, new EventLogger() {
            @Override
            public void logEvent(String name, Map<String, String> params) {
                if (name.startsWith("Config")) {
                    events.add(name + params);
                }
            }

            @Override
            public void logRadarEvent(String name, Map<String, String> params) {
            }
        });
    }

    @After
    public void tearDown() {
        mailbox.stop();
    }

    private File file(ConfigurationType type) {
        return new File(app.getFilesDir(), type.getFileName());
    }

    private void write(ConfigurationType type, String json) throws Exception {
        Files.write(file(type).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A configuration holder made the way the start makes it, over the files and the server as they are now.
     */
    private ConfigurationHolder start() {
        // Registering the holder makes any lookup of ConfigurationHolder through the locator find
        // this one instead of the one the application made.
        ConfigurationHolder holder = new ConfigurationProvider().createConfiguration(app);
        app.getLocator().register(ConfigurationHolder.class, holder);
        return holder;
    }

    private Configuration refreshed(ConfigurationHolder holder) throws Exception {
        // Blocks for up to ten seconds for the command's result. Idling the main looper then runs
        // the callbacks the refresh posted to the main thread.
        Configuration configuration = holder.getConfigurationCommand().get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return configuration;
    }

    @Test
    public void withoutStoredFilesTheStartUsesTheEtalon() {
        // No file has been written by the test here, so both values checked below come from the
        // etalon.
        Configuration configuration = ConfigurationHolder.from(app).getConfiguration();
        assertEquals("https://mail.example/privacy", configuration.getPrivacyPolicyUrl());
        assertEquals(Configuration.MassOperation.MARK_ALL_READ, configuration.getMassOpConfigWithUnread().getMainOperation());
    }

    @Test
    public void storedFilesWinByTypePriorityOverTheEtalon() throws Exception {
        // RB sets the privacy and terms URLs, and OMICRON sets only privacy. The result takes
        // privacy from OMICRON, terms from RB and the restore URL, set by neither, from the
        // etalon.
        write(ConfigurationType.RB, "{\"config\": {\"privacyPolicyUrl\": \"https://rb/privacy\", \"termsOfUseUrl\": \"https://rb/terms\"}}");
        write(ConfigurationType.OMICRON, "{\"config\": {\"privacyPolicyUrl\": \"https://omicron/privacy\"}}");
        Configuration configuration = start().getConfiguration();
        assertEquals("https://omicron/privacy", configuration.getPrivacyPolicyUrl());
        assertEquals("https://rb/terms", configuration.getTermsOfUseUrl());
        assertEquals("https://mail.example/restore", configuration.getRestoreAccessUrl());
    }

    @Test
    public void anOutdatedConfigurationIsRefreshedFromTheServerAndWrittenBack() throws Exception {
        write(ConfigurationType.RB, "{\"config\": {\"termsOfUseUrl\": \"https://rb/terms\"}}");
        mailbox.server.getConfig().setRb("{\"config\": {\"termsOfUseUrl\": \"https://server/terms\"}}");
        final ConfigurationHolder holder = start();
        // Before the refresh, the holder already serves the value from the stored file.
        assertEquals("https://rb/terms", holder.getConfiguration().getTermsOfUseUrl());

        assertEquals("https://server/terms", refreshed(holder).getTermsOfUseUrl());
        // in use, written back and stamped
        StubMailbox.waitFor(new Callable<Boolean>() {
            // This passes only when the holder serves the server's value, the request time has
            // risen above the -1 set in setUp, and the RB file holds the new value.
            public Boolean call() throws Exception {
                if (!"https://server/terms".equals(holder.getConfiguration().getTermsOfUseUrl())
                        || ConfigurationRepository.getLastRequestTime(app) <= 0) {
                    return false;
                }
                String written = new String(Files.readAllBytes(file(ConfigurationType.RB).toPath()), StandardCharsets.UTF_8);
                try {
                    return "https://server/terms".equals(new JSONObject(written).getJSONObject("config").getString("termsOfUseUrl"));
                } catch (JSONException notWrittenYet) {
                    // a file read while it is being written may not parse yet
                    return false;
                }
            }
        });
    }

    @Test
    public void aFieldOfTheWrongTypeIsReportedAndTheRestLoads() throws Exception {
        // Two fields hold strings where another type is expected. The valid terms URL in the same
        // object still has to load.
        write(ConfigurationType.RB, "{\"config\": {\"massOperationsEnabled\": \"yes\", \"dkimWarning\": \"sometimes\","
                + " \"termsOfUseUrl\": \"https://rb/terms\"}}");
        Configuration configuration = start().getConfiguration();
        assertEquals("https://rb/terms", configuration.getTermsOfUseUrl());
        // Neither bad field gives a usable value, so mass operations being enabled and DKIM
        // warning being OFF come from defaults.
        assertTrue(configuration.isMassOperationsEnabled());
        assertEquals(Configuration.DKIMWarning.OFF, configuration.getDkimWarning());
        // There is one ConfigParsingError_Event for each bad field, in the order they appear in
        // the JSON, each naming the field by its full path. The message prints the recorded events
        // if the check fails.
        assertEquals(events.toString(), 2, events.size());
        assertTrue(events.get(0).startsWith("ConfigParsingError_Event{field_full_name=config.massOperationsEnabled"));
        assertTrue(events.get(1).startsWith("ConfigParsingError_Event{field_full_name=config.dkimWarning"));
    }

    @Test
    public void theFileBrowserShowsTheServersString() throws Exception {
        // resourcesOverridden is true, and an empty locales list goes with the string override for
        // file_browser_save_here.
        mailbox.server.getConfig().setRb("{\"config\": {\"resourcesOverridden\": true}, \"translations\": {\"strings\": ["
                + "{\"locales\": [], \"strings\": {\"file_browser_save_here\": \"Put it here\"}}]}}");
        refreshed(start());
        // The override may be applied after the refresh returns, so the test polls the
        // application's resources until the string changes.
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Put it here".equals(app.getResources().getString(R.string.file_browser_save_here));
            }
        });

        // opened as the reader opens it to save an attachment
        MailFileBrowserActivity activity = Robolectric.buildActivity(MailFileBrowserActivity.class,
                new Intent(app, MailFileBrowserActivity.class).putExtra("extra_only_folder", true)).setup().get();
        // The activity is built after the override is in place, so its view reads the server's
        // string through the same resources.
        assertEquals("Put it here", ((TextView) activity.findViewById(R.id.file_browser_choose)).getText().toString());
    }

    @Test
    public void anImageTheConfigurationNamesIsLoadedForItsObserver() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 PNG. The width checked at the end ties the loaded drawable to these bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        mailbox.server.getConfig().images.put("arrow", png.toByteArray());
        // certificate is set to the current screen size type so that this set of drawables matches
        // the running configuration. The URL points at the stub server's image endpoint, which
        // serves the bytes stored under "arrow".
        mailbox.server.getConfig().setRb("{\"config\": {}, \"translations\": {\"drawables\": [{\"certificate\": \""
                + ResourceMemcacheImpl.createScreenSizeType(app.getResources().getConfiguration()) + "\", \"drawables\": ["
                + "{\"name\": \"ic_arrow_down\", \"url\": \"" + mailbox.server.getUrl() + "/api/v1/config/image?name=arrow\"}]}]}}");
        final List<BitmapDrawable> loaded = new ArrayList<>();
        // The observer is registered before the refresh so that it is there when the image
        // finishes loading later.
        app.getResources().registerDrawableObserver(R.drawable.ic_arrow_down, new MailResources.DrawableLoadingObserver() {
            @Override
            public void onFinishLoading(BitmapDrawable bitmapDrawable) {
                loaded.add(bitmapDrawable);
            }
        });

        refreshed(start());
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !loaded.isEmpty();
            }
        });
        // A width of 40 is the width the bitmap was made with.
        assertEquals(40, loaded.get(0).getBitmap().getWidth());
    }
}
