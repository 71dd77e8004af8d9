package ru.pelraro.config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.config.commands.ConfigCommandProvider;
import ru.pelraro.config.commands.DefaultConfigCommandProvider;
import ru.pelraro.config.commands.ListConfigCommandProvider;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.ApplyConfigurationCommand;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.ui.MailboxActivity;
import ru.pelraro.mailbox.content.Configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationRepositoryTest {

    private MailApplication app;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        app.getLocator().register(EventLogger.class, new EventLogger() {
            @Override
            public void logEvent(String name, Map<String, String> params) {
                events.add(name + params);
            }

            @Override
            public void logRadarEvent(String name, Map<String, String> params) {
            }
        });
    }

    private Configuration load() {
        return new ConfigurationRepository(app, new DefaultConfigCommandProvider(app), new ListConfigCommandProvider(app),
                new ConfigCommandProvider() {
                    @Override
                    public CommandGroup createCommand() {
                        return new CommandGroup();
                    }
                }).getConfiguration();
    }

    private void write(ConfigurationType type, String json) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), type.getFileName()))) {
            out.write(json.getBytes("UTF-8"));
        }
    }

    @Test
    public void withoutStoredFilesTheEtalonIsUsed() {
        Configuration configuration = load();
        assertEquals("https://mail.example/privacy", configuration.getPrivacyPolicyUrl());
        assertEquals(Configuration.MassOperation.MARK_ALL_READ, configuration.getMassOpConfigWithUnread().getMainOperation());
        assertEquals(0, configuration.getIssueTime());
    }

    @Test
    public void storedFilesWinByTypePriorityOverTheEtalon() throws Exception {
        write(ConfigurationType.RB, "{\"config\": {\"privacyPolicyUrl\": \"https://rb/privacy\", \"termsOfUseUrl\": \"https://rb/terms\"}}");
        write(ConfigurationType.OMICRON, "{\"config\": {\"privacyPolicyUrl\": \"https://omicron/privacy\"}}");
        Configuration configuration = load();
        assertEquals("https://omicron/privacy", configuration.getPrivacyPolicyUrl());
        assertEquals("https://rb/terms", configuration.getTermsOfUseUrl());
        assertEquals("https://mail.example/restore", configuration.getRestoreAccessUrl());
    }

    @Test
    public void wrongTypeIsReportedAndTheRestLoads() throws Exception {
        write(ConfigurationType.RB, "{\"config\": {\"massOperationsEnabled\": \"yes\", \"dkimWarning\": \"sometimes\","
                + " \"termsOfUseUrl\": \"https://rb/terms\"}}");
        Configuration configuration = load();
        assertEquals("https://rb/terms", configuration.getTermsOfUseUrl());
        assertTrue(configuration.isMassOperationsEnabled());
        assertEquals(Configuration.DKIMWarning.OFF, configuration.getDkimWarning());
        assertEquals(events.toString(), 2, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("ConfigParsingError_Event{field_full_name=config.massOperationsEnabled"));
        assertTrue(events.get(1), events.get(1).startsWith("ConfigParsingError_Event{field_full_name=config.dkimWarning"));
    }

    @Test
    public void serverStringReachesResourcesAndAViewInflatedAfterwards() throws Exception {
        write(ConfigurationType.RB, "{\"config\": {\"resourcesOverridden\": true}, \"translations\": {\"strings\": ["
                + "{\"locales\": [], \"strings\": {\"app_name\": \"Server Mail\"}}]}}");
        Configuration configuration = load();
        new ApplyConfigurationCommand(app, configuration).execute(ArbiterFactory.getInstance(app)).get();
        app.getResources().enableOverriding();
        assertEquals("Server Mail", app.getResources().getString(R.string.app_name));

        MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
        View view = activity.getLayoutInflater().getFactory2().onCreateView(null, "TextView", activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "@string/app_name").build());
        assertEquals("Server Mail", ((TextView) view).getText().toString());
    }
}
