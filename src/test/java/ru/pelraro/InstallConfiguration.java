package ru.pelraro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.commands.ConfigCommandProvider;
import ru.pelraro.config.commands.DefaultConfigCommandProvider;
import ru.pelraro.config.commands.ListConfigCommandProvider;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.CommandGroup;

/**
 * Test setup: stores a configuration file as the server would and loads it into the app's holder.
 */
public final class InstallConfiguration {

    public static void install(MailApplication app, String configJson) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), ConfigurationType.RB.getFileName()))) {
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
