/*
 * Checks where DeeplinkResolver sends a link: to AuthorizedWebViewActivity for a configured
 * trusted pattern, to an app whose filter names the host, to a general https viewer otherwise, or
 * nowhere. setUp replaces the EventLogger with one that records each event as text. It also
 * installs one trusted pattern of type bill and registers two fake https viewers in the shadow
 * package manager. open resolves a URL and hands the result to a ResultCallback whose
 * DeeplinkAction collects the Intents to start. It then waits until the result is delivered before
 * taking the first Intent.
 */
package ru.pelraro.mailapp.deeplink;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ru.pelraro.InstallConfiguration;
import ru.pelraro.MailApplication;
import ru.pelraro.StubMailbox;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.mailapp.AuthorizedWebViewActivity;
import ru.pelraro.mailapp.deeplink.action.DeeplinkAction;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.cmd.MainThreadExecutors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkResolverTest {

    private MailApplication app;
    private DeeplinkResolver resolver;
    /**
     * Each entry is the event name followed by its params map's text, for example
     * TrustedURLClick_Action{type=bill}.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Intents that ResultCallback asked to start; open removes them in the order they were
     * started.
     */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        InstallConfiguration.settleStart(app);
        app.getLocator().register(EventLogger.class, new EventLogger() {
            @Override
            public void logEvent(String name, Map<String, String> params) {
                events.add(name + params);
            }

            @Override
            public void logRadarEvent(String name, Map<String, String> params) {
            }
        });
        // The four backslashes in source become two in the JSON text and one in the pattern, so
        // each dot in the host matches only a literal dot.
        InstallConfiguration.install(app, "{\"trustedUrls\": {\"bill\": \"https://pay\\\\.pelraro\\\\.ru/.*\"}}");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // This viewer has no host, so it accepts any https link; that is why the plain link below
        // still starts a view Intent.
        addViewer(packages, new ComponentName("org.browser", "org.browser.Main"), null);
        addViewer(packages, new ComponentName("org.shop", "org.shop.Main"), "shop.example");
        resolver = new DeeplinkResolver(app, ArbiterFactory.getInstance(app));
    }

    private static void addViewer(ShadowPackageManager packages, ComponentName component, String host) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // With a null host the filter adds no authority, so it matches every host.
        if (host != null) {
            filter.addDataAuthority(host, null);
        }
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    private Intent open(String url) throws Exception {
        final List<Object> delivered = new ArrayList<>();
        // The first observer turns the resolved result into started Intents. The second only
        // records that a result arrived.
        resolver.resolve(url).observe(MainThreadExecutors.getMainThreadExecutor(), new ResultCallback(new DeeplinkAction() {
            @Override
            public void startActivity(Intent intent) {
                started.add(intent);
            }
        })).observe(MainThreadExecutors.getMainThreadExecutor(), new DoneObserver<ViewPresenter>() {
            @Override
            public void onDone(ViewPresenter result) {
                delivered.add(result);
            }
        }).get(5, TimeUnit.SECONDS);
        // the result is posted to the main looper, possibly just after get() returns
        StubMailbox.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !delivered.isEmpty();
            }
        });
        // Returns null when nothing was started; otherwise it removes the earliest Intent, which
        // leaves the list empty again for the next call.
        return started.isEmpty() ? null : started.remove(0);
    }

    @Test
    public void trustedLinkOpensInTheAuthorizedWebViewAndIsCounted() throws Exception {
        Intent intent = open("https://pay.pelraro.ru/bill/7");
        assertEquals(AuthorizedWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://pay.pelraro.ru/bill/7", intent.getStringExtra("extra_url"));
        assertTrue(events.toString(), events.contains("TrustedURLClick_Action{type=bill}"));
    }

    @Test
    public void appLinkGoesToTheAppThatHandlesItAndOtherLinksToTheBrowser() throws Exception {
        // shop.example matches the second viewer's host, so the Intent keeps ACTION_VIEW and the
        // browsable category.
        Intent app = open("https://shop.example/item/1");
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://shop.example/item/1", app.getDataString());

        Intent web = open("https://news.example/today");
        assertEquals("https://news.example/today", web.getDataString());
        // The plain link carries no categories at all, unlike the app link above.
        assertTrue(web.getCategories() == null);
        assertFalse(events.toString(), events.toString().contains("TrustedURLClick"));
    }

    @Test
    public void linkThatNothingOpensPresentsNothing() throws Exception {
        // Neither the unknown scheme nor the malformed intent: link starts anything, yet each call
        // still returns, because a result is delivered either way.
        assertNull(open("nosuchscheme://x"));
        assertNull(open("intent:#Intent;invalid"));
    }
}
