/*
 * Checks that PromoHighlightSettings reads the promoHighlightInfo configuration and stops
 * highlighting a feature once it is marked shown. The shown state outlives the instance: a second
 * PromoHighlightSettings built after markShown highlights nothing and has no settings target.
 */
package ru.pelraro.mailapp.promo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.InstallConfiguration;
import ru.pelraro.MailApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PromoHighlightSettingsTest {

    @Test
    public void aFeatureIsHighlightedUntilItHasBeenShownOnce() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        InstallConfiguration.install(app, "{\"promoHighlightInfo\": {\"featureName\": \"threads\", \"highlightSettingsButton\": true,"
                + " \"highlightToolbarCounter\": true, \"settingsItem\": {\"category\": \"mail\", \"option\": \"threads\"}}}");
        PromoHighlighter highlighter = new PromoHighlightSettings(app);
        assertTrue(highlighter.isSettingsButtonHighlighted() && highlighter.isToolbarCounterHighlighted());
        // The configuration names no scroll target, and no scroll is needed.
        assertFalse(highlighter.isScrollToItemNeeded());
        PromoHighlighter.HighlightTarget target = highlighter.getSettingsTarget();
        // The target's category and option come straight from settingsItem: mail and threads.
        assertEquals("mail/threads", target.getCategory() + "/" + target.getOption());

        // With a settings item configured, this call leaves the settings button highlighted.
        highlighter.markCounterPromoIfNoSettings();
        assertTrue(highlighter.isSettingsButtonHighlighted());
        highlighter.markShown(target);

        PromoHighlighter later = new PromoHighlightSettings(app);
        assertFalse(later.isSettingsButtonHighlighted() || later.isToolbarCounterHighlighted());
        assertNull(later.getSettingsTarget());
    }

    @Test
    public void theStartsOwnConfigurationHighlightsNothing() {
        // No configuration is installed here, and nothing is highlighted.
        PromoHighlighter highlighter = new PromoHighlightSettings(RuntimeEnvironment.getApplication());
        assertFalse(highlighter.isSettingsButtonHighlighted() || highlighter.isToolbarCounterHighlighted());
        assertNull(highlighter.getSettingsTarget());
    }
}
