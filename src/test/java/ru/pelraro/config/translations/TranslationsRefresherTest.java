/*
 * Checks that translations are fetched from the server only once. The first updateTranslations()
 * fetches and writes the "trnsls" file. After the string cache is dropped, the second call must
 * restore the text without a new fetch, which is shown by counting requests to the translations
 * path on the stub server.
 */
package ru.pelraro.config.translations;

import com.my.mail.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import mailserver.StubMailServer;
import ru.pelraro.InstallConfiguration;
import ru.pelraro.MailApplication;
import ru.pelraro.StubMailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TranslationsRefresherTest {

    private StubMailbox mailbox;

    @After
    public void tearDown() {
        mailbox.stop();
    }

    @Test
    public void translationsComeFromTheServerOnceThenFromTheirFile() throws Exception {
        final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        // The start's own configuration load is left to finish before the stub server exists, so
        // it cannot send requests to this server.
        InstallConfiguration.settleStart(app);
        // The account exists only on the server; the app signs in to nothing here.
        mailbox = new StubMailbox(app, false);
        // The Java literal holds four backslashes, which JSON parsing turns into two. The expected
        // "Mail \\ Server" has one, so the app removes one more level of escaping.
        mailbox.server.getConfig().setTranslations("{\"config\": {}, \"key\": \"7\", \"translations\": {\"strings\": ["
                + "{\"locales\": [], \"strings\": {\"app_name\": \"Mail \\\\\\\\ Server\"}}]}}");
        app.getResources().enableOverriding();
        TranslationsRefresher refresher = new TranslationsRefresher(app, new FileTranslationCommands(app), new NetworkTranslationCommands(app));

        refresher.updateTranslations();
        final File file = new File(app.getFilesDir(), "trnsls");
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return file.exists() && "Mail \\ Server".equals(app.getResources().getString(R.string.app_name));
            }
        });
        assertEquals("Mail \\ Server", app.getResources().getString(R.string.app_name));

        // No waiting follows updateTranslations(), so the string must already be back when the
        // call returns.
        app.getResources().invalidateStrings();
        refresher.updateTranslations();
        assertEquals("Mail \\ Server", app.getResources().getString(R.string.app_name));
        // Exactly one request to the translations path across both updates proves that the second
        // update used the file.
        int fetches = 0;
        for (StubMailServer.Request request : mailbox.server.getRequests()) {
            fetches += request.path.equals("api/v1/config/translations") ? 1 : 0;
        }
        assertEquals(1, fetches);
        assertTrue(file.exists());
    }
}
