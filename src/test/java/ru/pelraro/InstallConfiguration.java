package ru.pelraro;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ru.pelraro.analytics.EventLogger;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.commands.ConfigCommandProvider;
import ru.pelraro.config.commands.DefaultConfigCommandProvider;
import ru.pelraro.config.commands.ListConfigCommandProvider;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.util.EventLoggerCache;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test setup: stores a configuration file as the server would and loads it into the app's holder.
 */
public final class InstallConfiguration {

    /**
     * Lets the start's own configuration load end (with no server it fails, and analytics starts), so that a test
     * may put its own loggers in place afterwards.
     */
    public static void settleStart(MailApplication app) {
        try {
            ConfigurationHolder.from(app).getConfigurationCommand().get(10, TimeUnit.SECONDS);
        } catch (Exception loadFailed) {
            // a failed load is told to the listeners all the same
        }
        // Polls up to 250 times with 20 ms between polls, about 5 seconds, while the logger is
        // still the cache. An interrupt ends the wait early.
        for (int i = 0; i < 250 && app.getLocator().locate(EventLogger.class) instanceof EventLoggerCache; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        // One more idle runs whatever the logger swap posted last.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the JSON under the config key of the RB file and registers a new holder over it. The
     * holder's third command provider returns an empty CommandGroup.
     */
    public static void install(MailApplication app, String configJson) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), ConfigurationType.RB.getFileName()))) {
            // For example, {"a": 1} is stored as {"config": {"a": 1}}.
            out.write(("{\"config\": " + configJson + "}").getBytes("UTF-8"));
        }
        app.getLocator().register(ConfigurationHolder.class, new ConfigurationRepository(app,
                new DefaultConfigCommandProvider(app), new ListConfigCommandProvider(app), new ConfigCommandProvider() {
                    @Override
                    public CommandGroup createCommand() {
                        return new CommandGroup();
                    }
                }));
    }
}
