/*
 * Decides which promo highlights to show for the feature named in the current configuration's
 * PromoHighlightInfo. It remembers in default shared preferences which features have already been
 * promoted. Each query reads the configuration afresh and shows a highlight only while the feature
 * name is non-empty and absent from the promoted set. The mark methods add the feature to that set
 * and persist it; the set is loaded on first use and kept in memory for this instance.
 */
package ru.pelraro.mailapp.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.mailbox.content.Configuration;

public class PromoHighlightSettings implements PromoHighlighter {

    private final SharedPreferences preferences;
    private final Context context;
    /**
     * Filled lazily by getPromotedFeatures and changed in place by markPromoted; it is never
     * reloaded, so writes that other instances make after the first read are not seen here.
     */
    private Set<String> promotedFeatures;

    public PromoHighlightSettings(@NonNull Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean isSettingsButtonHighlighted() {
        final Configuration.PromoHighlightInfo info = getPromoHighlightInfo();
        // Example: with feature x in the configuration and x not yet promoted, this returns the
        // settings-button flag from the configuration; once x is marked, it returns false whatever
        // the flag says.
        return isUnpromoted(info.getFeatureName()) && info.shouldHighlightSettingsButton();
    }

    @Override
    public boolean isToolbarCounterHighlighted() {
        final Configuration.PromoHighlightInfo info = getPromoHighlightInfo();
        return isUnpromoted(info.getFeatureName()) && info.shouldHighlightToolbarCounter();
    }

    @Override
    public boolean isScrollToItemNeeded() {
        final Configuration.PromoHighlightInfo info = getPromoHighlightInfo();
        return isUnpromoted(info.getFeatureName()) && info.shouldScrollToItem();
    }

    @Nullable
    @Override
    public HighlightTarget getSettingsTarget() {
        final Configuration.PromoHighlightInfo info = getPromoHighlightInfo();
        // Null when the feature name is empty, there is no settings item, or the feature is
        // already promoted.
        return !TextUtils.isEmpty(info.getFeatureName())
                && info.getSettingsItem() != null
                && isUnpromoted(info.getFeatureName())
                ? new HighlightTarget(info.getSettingsItem().getCategory(), info.getSettingsItem().getOption(), info.getFeatureName())
                : null;
    }

    @Override
    public void markCounterPromoIfNoSettings() {
        final Configuration.PromoHighlightInfo info = getPromoHighlightInfo();
        // Covers a highlighted counter and settings button with no settings item: no
        // HighlightTarget exists for markShown to record, so the feature is marked directly.
        if (info.shouldHighlightToolbarCounter()
                && info.shouldHighlightSettingsButton()
                && !TextUtils.isEmpty(info.getFeatureName())
                && info.getSettingsItem() == null) {
            markPromoted(info.getFeatureName());
        }
    }

    @Override
    public void markCounterPromoIfNotSettings() {
        Configuration.PromoHighlightInfo info = getPromoHighlightInfo();
        // Covers the counter-only case, where the settings button is not highlighted and there is
        // no settings item.
        if (info.shouldHighlightToolbarCounter()
                && !TextUtils.isEmpty(info.getFeatureName())
                && !info.shouldHighlightSettingsButton()
                && info.getSettingsItem() == null) {
            markPromoted(info.getFeatureName());
        }
    }

    @Override
    public void markShown(@Nullable HighlightTarget target) {
        if (target != null) {
            markPromoted(target.getFeatureName());
        }
    }

    private boolean isUnpromoted(String featureName) {
        return !TextUtils.isEmpty(featureName) && !getPromotedFeatures().contains(featureName);
    }

    private Set<String> getPromotedFeatures() {
        if (promotedFeatures == null) {
            // Copied into a new HashSet because the set returned by getStringSet must not be
            // modified.
            promotedFeatures = new HashSet<>(preferences.getStringSet("promoted_features", Collections.<String>emptySet()));
        }
        return promotedFeatures;
    }

    private void markPromoted(String featureName) {
        Set<String> newFeatures = getPromotedFeatures();
        newFeatures.add(featureName);
        // Writes a copy of the cached set; apply saves asynchronously.
        preferences.edit().putStringSet("promoted_features", new HashSet<>(newFeatures)).apply();
    }

    private Configuration.PromoHighlightInfo getPromoHighlightInfo() {
        // Fetched on every call, so a configuration change applies to the next query.
        return ConfigurationHolder.from(context).getConfiguration().getPromoHighlightInfo();
    }
}
