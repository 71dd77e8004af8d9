package ru.pelraro.config.translations;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.my.mail.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import mailserver.StubMailServer;
import ru.pelraro.InstallConfiguration;
import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.cmd.server.DefaultHostProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranslationsRefresherTest {

    private final StubMailServer server = new StubMailServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void translationsComeFromTheServerOnceThenFromTheirFile() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        InstallConfiguration.settleStart(app);
        server.start().getConfig().setTranslations("{\"config\": {}, \"key\": \"7\", \"translations\": {\"strings\": ["
                + "{\"locales\": [], \"strings\": {\"app_name\": \"Mail \\\\\\\\ Server\"}}]}}");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(DefaultHostProvider.PREF_SERVER_URL, server.getUrl()).commit();
        app.getResources().enableOverriding();
        TranslationsRefresher refresher = new TranslationsRefresher(app, new FileTranslationCommands(app), new NetworkTranslationCommands(app));

        refresher.updateTranslations();
        File file = new File(app.getFilesDir(), "trnsls");
        for (int i = 0; i < 100 && !(file.exists() && "Mail \\ Server".equals(app.getResources().getString(R.string.app_name))); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Mail \\ Server", app.getResources().getString(R.string.app_name));

        app.getResources().invalidateStrings();
        refresher.updateTranslations();
        assertEquals("Mail \\ Server", app.getResources().getString(R.string.app_name));
        int fetches = 0;
        for (StubMailServer.Request request : server.getRequests()) {
            fetches += request.path.equals("api/v1/config/translations") ? 1 : 0;
        }
        assertEquals(1, fetches);
        assertTrue(file.exists());
    }
}
