/*
 * Answers each configuration question by reading one key from the merged ConfigurationSet and
 * passing the value to use when the key is unset. Flags fall back to false and lists to an empty
 * list. Other getters fall back to null, to zero or to a fixed object. The ranked list of raw
 * configurations is only handed out and used to render the first one as JSON. The issue time is
 * set separately after construction. A few getters never read the values.
 */
package ru.pelraro.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.util.Pair;

import github.ankushsachdeva.emojicon.v;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import ru.pelraro.BandwidthConstants;
import ru.pelraro.config.dto.ConfigurationData;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailapp.ConfigurationSet;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.Distributor;
import ru.pelraro.mailbox.content.DrawableResEntry;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.StringResEntry;
import ru.pelraro.presentation.Plate;

/**
 * The configuration the app runs with: the merged values of its configuration files, each getter falling back to
 * the app's default when no file sets the field.
 */
public class StoredConfiguration implements Configuration {

    /**
     * The shared fallback schedule is disabled, with zero delay and no default tab, so getSchedule
     * never returns null when the key is unset.
     */
    private static final Schedule NO_SCHEDULE = new Schedule() {
        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public long getDelay() {
            return 0;
        }

        @Override
        public String getDefaultTab() {
            return null;
        }
    };

    /**
     * One shared instance is returned whenever "promoHighlightInfo" is unset, so callers get the
     * same non-null object each time.
     */
    private static final PromoHighlightInfo NO_PROMO_HIGHLIGHT = new PromoHighlightInfo("", false, false, null, false);

    private final ConfigurationSet values;
    /**
     * Type and data pairs in rank order; toJson reads only the first pair.
     */
    private final List<Pair<ConfigurationType, ConfigurationData>> configurations;
    private final ConfigurationStorageProvider storageProvider;
    /**
     * The constructor does not set it, so it reads 0 until setIssueTime is called.
     */
    private long issueTime;

    public StoredConfiguration(ConfigurationSet values, List<Pair<ConfigurationType, ConfigurationData>> configurations,
                               ConfigurationStorageProvider storageProvider) {
        this.values = values;
        this.configurations = configurations;
        this.storageProvider = storageProvider;
    }

    /**
     * With an empty set and no configurations, every getter answers its fallback and toJson
     * returns "{}".
     */
    public static StoredConfiguration createDefault(ConfigurationStorageProvider storageProvider) {
        return new StoredConfiguration(new ConfigurationSet(), new ArrayList<Pair<ConfigurationType, ConfigurationData>>(), storageProvider);
    }

    public void setIssueTime(long issueTime) {
        this.issueTime = issueTime;
    }

    @Override
    public long getIssueTime() {
        return issueTime;
    }

    /**
     * Every flag falls back to false, so a feature stays off until a configuration sets its key to
     * true.
     */
    private boolean flag(String key) {
        return values.get(key, Boolean.FALSE);
    }

    /**
     * The element type comes from the caller's return type and is not checked against what the set
     * holds. Collections.emptyList is immutable, so callers must not add to the fallback.
     */
    private <T> List<T> list(String key) {
        return values.get(key, Collections.<T>emptyList());
    }

    @NonNull
    @Override
    public Collection<String> getNewApiConfig() {
        return values.get("newApiConfig", Collections.<String>emptyList());
    }

    /**
     * Returns the constructor's list itself, not a copy, so changes made through it also show in
     * toJson.
     */
    @Override
    public List<Pair<ConfigurationType, ConfigurationData>> getConfigurations() {
        return configurations;
    }

    @Override
    public List<Long> getMetaThreadsFolderId() {
        return list("metaThreadsFolderIds");
    }

    @Override
    public List<Long> getMassOpFolders() {
        return list("massOpFolders");
    }

    /**
     * The toolbar, category-change and OAuth-button getters fall back to null, so an unset key
     * returns null and callers must check for it.
     */
    @Override
    public MassOperationToolBarConfiguration getMassOpConfigWithoutUnread() {
        return values.get("massOpConfigWithoutUnread", null);
    }

    @Override
    public MassOperationToolBarConfiguration getMassOpConfigWithUnread() {
        return values.get("massOpConfigWithUnread", null);
    }

    @Override
    public boolean isUserDataRefreshEnabled() {
        return flag("userDataRefreshEnabled");
    }

    @Override
    public CategoryChangeBehavior getCategoryChangeBehavior() {
        return values.get("categoryChange", null);
    }

    @Override
    public OAuthButtonAppearance getOAuthButtonAppearance() {
        return values.get("oauthButton", null);
    }

    /**
     * A null pattern given to Authenticator.resolveType suppresses nothing there, so every login
     * would get OAuth.
     */
    @Override
    public Pattern getExistingLoginSuppressedOauth() {
        return values.get("existingLoginSuppressedOauth", null);
    }

    @Override
    public Pattern getNewLoginSuppressedOauth() {
        return values.get("newLoginSuppressedOauth", null);
    }

    /**
     * When the key is unset, each call builds a new colors object instead of sharing one, so no
     * caller sees another's object.
     */
    @Override
    public MassOperationsToolbarColors getMassOperationsToolbarColors() {
        return values.get("massOperationsToolbarColors", new MassOperationsToolbarColors());
    }

    @Override
    public boolean isSubmitFormEnabled() {
        return flag("submitFormEnabled");
    }

    @Override
    public boolean isMassOperationsEnabled() {
        return flag("massOperationsEnabled");
    }

    @Override
    public boolean isUnsubscribeEnabled() {
        return flag("unsubscribeEnabled");
    }

    /**
     * Falls back to AdsManagement.NONE rather than null.
     */
    @Override
    public AdsManagement getAllowedAdsManagement() {
        return values.get("adsManagement", AdsManagement.NONE);
    }

    @Override
    public boolean isAddContactFooterEnabled() {
        return flag("addContactFooterEnabled");
    }

    @Override
    public List<String> getSubscriptionList() {
        return list("subscriptionList");
    }

    /**
     * The URL getters fall back to null, and no default address is built in, so a caller must
     * check before opening one.
     */
    @Override
    public String getRestoreAccessUrl() {
        return values.get("restoreAccessUrl", null);
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return values.get("privacyPolicyUrl", null);
    }

    @Override
    public String getSecuritySettingsUrl() {
        return values.get("securitySettingsUrl", null);
    }

    @Override
    public Pattern getSecuritySettingsDomains() {
        return values.get("securitySettingsDomains", null);
    }

    @Override
    public String getCleanMasterUrl() {
        return values.get("cleanMasterUrl", null);
    }

    /**
     * The version and the hash are read as two independent keys; nothing here checks that they
     * belong together.
     */
    @Override
    public String getOmicronConfigVersion() {
        return values.get("omicronConfigVersion", null);
    }

    @Override
    public String getOmicronConfigHash() {
        return values.get("omicronConfigHash", null);
    }

    @Override
    public String getDkimMoreUrl() {
        return values.get("dkimMoreUrl", null);
    }

    @Override
    public List<String> getAdDomains() {
        return list("adDomains");
    }

    @Override
    public List<Distributor> getAllDistributors() {
        return list("distributors");
    }

    /**
     * When the key is unset, each call builds default constants from a new builder.
     */
    @Override
    public BandwidthConstants getBandwidthConstants() {
        return values.get("bandwidth", new BandwidthConstants.Builder().build());
    }

    /**
     * The configuration files carry no plates yet.
     */
    @Override
    public Collection<Plate> getPlates() {
        return Collections.emptyList();
    }

    @Override
    public boolean isAllowedRegistrationWithoutPhone() {
        return flag("allowedRegistrationWithoutPhone");
    }

    @Override
    public boolean isAccountManagerEnabled() {
        return flag("accountManagerEnabled");
    }

    /**
     * Unset, the type list and the domain list are both empty, so suggestions built from them find
     * no account.
     */
    @Override
    public List<String> getAccountManagerTypesForSignInSuggests() {
        return list("accountManagerTypesForSignInSuggests");
    }

    @Override
    public List<String> getDomainsForSignInSuggests() {
        return list("domainsForSignInSuggests");
    }

    @Override
    public String getSegment() {
        return values.get("segment", null);
    }

    @Override
    public String getBehaviorName() {
        return values.get("behaviorName", null);
    }

    @Override
    public String getLicenseChangesHighLevelSummaryUrl() {
        return values.get("licenseChangesHighLevelSummaryUrl", null);
    }

    @Override
    public String getTermsOfUseUrl() {
        return values.get("termsOfUseUrl", null);
    }

    /**
     * Always empty, whatever the files set, because the getter never reads the values.
     */
    @Override
    public List<PushType> getPushTypes() {
        return Collections.emptyList();
    }

    /**
     * The 0L fallback keeps the value a long; zero when unset.
     */
    @Override
    public long getServerQuotationTrashold() {
        return values.get("serverQuotationTrashold", 0L);
    }

    /**
     * Marked nullable because no agreement date is built in: an unset key gives null.
     */
    @Nullable
    @Override
    public Date getLicenseAgreementDate() {
        return values.get("licenseAgreementDate", null);
    }

    @Override
    public boolean isLightModeEnabled() {
        return flag("lightModeEnabled");
    }

    /**
     * The JSON of the configuration that ranks first, or an empty object.
     */
    @Override
    public String toJson() {
        // Returns "{}" both when there are no configurations and when the first pair holds null
        // data; otherwise it returns the data's own toString.
        return configurations.isEmpty() || configurations.get(0).second == null ? "{}" : configurations.get(0).second.toString();
    }

    @Override
    public boolean getAlphaTestBoolean() {
        return flag("alphaTestBoolean");
    }

    @Override
    public int getAlphaTestNumber() {
        return values.get("alphaTestNumber", 0);
    }

    @Override
    public String getAlphaTestString() {
        return values.get("alphaTestString", null);
    }

    @Override
    public long getSendingEmailOutdatePeriodInSeconds() {
        return values.get("sendingEmailOutdatePeriodInSeconds", 0);
    }

    @Override
    public String getAlphaTestJson() {
        return values.get("alphaTestJson", null);
    }

    @Override
    public boolean isSmartReplyEnabled() {
        return flag("smartReplyEnabled");
    }

    @Override
    public PromoHighlightInfo getPromoHighlightInfo() {
        return values.get("promoHighlightInfo", NO_PROMO_HIGHLIGHT);
    }

    @Override
    public boolean isPushMarkReadSingleAllowed() {
        return flag("pushMarkReadSingleAllowed");
    }

    @Override
    public boolean isSafetyVerificationEnabled() {
        return flag("safetyVerificationEnabled");
    }

    @Override
    public boolean isSmartLockEnabled() {
        return flag("smartLockEnabled");
    }

    @Override
    public Collection<SoundKey> getEnabledSounds() {
        return list("enabledSounds");
    }

    /**
     * True once the sounds list has any entry; an unset key gives the empty list and so false.
     */
    @Override
    public boolean hasEnabledSounds() {
        return !getEnabledSounds().isEmpty();
    }

    @Override
    public boolean isCommonMailAdapterPreferred() {
        return flag("commonMailAdapterPreferred");
    }

    @Override
    public boolean isLogsInCrashReportEnabled() {
        return flag("logsInCrashReportEnabled");
    }

    @Override
    public boolean isLibverifyEnabled() {
        return flag("libverifyEnabled");
    }

    @Override
    public boolean isRecaptchaEnabled() {
        return flag("recaptchaEnabled");
    }

    /**
     * Thanks to NO_SCHEDULE, getSchedule().isEnabled() is simply false when the key is unset,
     * instead of failing on null.
     */
    @Override
    public Schedule getSchedule() {
        return values.get("schedule", NO_SCHEDULE);
    }

    @Override
    public boolean isEditModeTutorialEnabled() {
        return flag("editModeTutorialEnabled");
    }

    /**
     * Zero seconds when unset; what a zero period means is left to the caller.
     */
    @Override
    public int getConnectionSamplingPeriodSeconds() {
        return values.get("connectionSamplingPeriodSeconds", 0);
    }

    @Override
    public int getLocalPushesFetchPeriodSeconds() {
        return values.get("localPushesFetchPeriodSeconds", 0);
    }

    @Override
    public long getOutDatePeriod() {
        // The default is one day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        return values.get("outDatePeriod", TimeUnit.DAYS.toMillis(1));
    }

    @Override
    public String getProvidersInfo() {
        return values.get("providersInfo", null);
    }

    @Override
    public Set<String> getEnabledAssertionsSet() {
        // Copies the list into a new HashSet on each call and drops duplicates, so ["a", "a", "b"]
        // gives a set of two that callers may change freely.
        return new HashSet<>(this.<String>list("enabledAssertions"));
    }

    @Override
    public boolean isRadarStatsEnabled() {
        return flag("radarStatsEnabled");
    }

    @Override
    public boolean isCheckFacebookInstalled() {
        return flag("checkFacebookInstalled");
    }

    @Override
    public boolean isPushActionIconAllowed() {
        return flag("pushActionIconAllowed");
    }

    /**
     * Sticker packs need the emojicon library, which is not in this build.
     */
    @Override
    public List<v> getStickers() {
        return Collections.emptyList();
    }

    /**
     * The drawable and string overrides are empty unless set. isResourcesOverridden is a separate
     * flag and does not depend on whether these lists are empty.
     */
    @Override
    public Collection<DrawableResEntry> getDrawables() {
        return values.get("drawables", Collections.<DrawableResEntry>emptyList());
    }

    @Override
    public Collection<StringResEntry> getStrings() {
        return values.get("strings", Collections.<StringResEntry>emptyList());
    }

    @Override
    public boolean isResourcesOverridden() {
        return flag("resourcesOverridden");
    }

    @Override
    public Map<String, Pattern> getTrustedUrls() {
        // Collections.emptyMap is immutable, so callers must not add to the fallback.
        return values.get("trustedUrls", Collections.<String, Pattern>emptyMap());
    }

    @Override
    public boolean isAutoBlockQuoteEnabled() {
        return flag("autoBlockQuoteEnabled");
    }

    @Override
    public boolean isWebViewMixedSourcesEnabled() {
        return flag("webViewMixedSourcesEnabled");
    }

    @Override
    public boolean isFirebasePerformanceAvailable() {
        return flag("firebasePerformanceAvailable");
    }

    @Override
    public int getDrawerScrollAngle() {
        return values.get("drawerScrollAngle", 0);
    }

    /**
     * The three remove-after-spam settings are separate flags, each false when unset and read
     * independently of the others.
     */
    @Override
    public boolean isRemoveAfterSpamEnabled() {
        return flag("removeAfterSpamEnabled");
    }

    @Override
    public boolean isRemoveAfterSpamGrantedByDefault() {
        return flag("removeAfterSpamGrantedByDefault");
    }

    @Override
    public boolean isRemoveAfterSpamNewslettersOnly() {
        return flag("removeAfterSpamNewslettersOnly");
    }

    @Override
    public MetaThreadStatus getMetaThreadStatusForAccount(@NonNull String login) {
        MetaThreadStatusResolver resolver = values.get("metaThreadStatus", null);
        // With no resolver, every login gets USE_UI_FLAG; otherwise the resolver decides for each
        // login.
        return resolver == null ? MetaThreadStatus.USE_UI_FLAG : resolver.resolve(login);
    }

    @Override
    public boolean isCloudUploadEnabled() {
        return flag("cloudUploadEnabled");
    }

    @Nullable
    @Override
    public MetaThreadColors getColorsForMetaThread(long threadId) {
        LongSparseArray<MetaThreadColors> colors = values.get("metaThreadColors", null);
        // Null comes from either level: when no colors table is set, and when the table holds
        // nothing for this thread id.
        return colors == null ? null : colors.get(threadId);
    }

    @Override
    public boolean isMsgBodyAdBlockEnabled() {
        return flag("msgBodyAdBlockEnabled");
    }

    @Override
    public boolean shouldShowRemoveDialogFromMailView() {
        return flag("showRemoveDialogFromMailView");
    }

    @Override
    public boolean shouldShowCalendarThumbnailInHtml() {
        return flag("showCalendarThumbnailInHtml");
    }

    /**
     * Falls back to DKIMWarning.OFF rather than null.
     */
    @Override
    public DKIMWarning getDkimWarning() {
        return values.get("dkimWarning", DKIMWarning.OFF);
    }

    @Override
    public boolean isPersonalDataProcessingDenialVisible() {
        return flag("personalDataProcessingDenialVisible");
    }

    @Override
    public boolean isCounterBadgeEnabled() {
        return flag("counterBadgeEnabled");
    }

    @Override
    public boolean isMetaThreadsNewCounterEnabled() {
        return flag("metaThreadsNewCounterEnabled");
    }

    @Override
    public boolean isMetaThreadBoldDomainsEnabled() {
        return flag("metaThreadBoldDomainsEnabled");
    }

    @Override
    public MailItemTransactionCategory[] getTransactionCategoriesForSearch() {
        // When unset, each call returns a new empty array, never null, so callers can loop over it
        // without a check.
        return values.get("transactionCategoriesForSearch", new MailItemTransactionCategory[0]);
    }

    @Override
    public String getMinSupportedSBrowserVersion() {
        return values.get("minSupportedSBrowserVersion", null);
    }

    @Override
    public boolean isMoneyTransferEnabled() {
        return flag("moneyTransferEnabled");
    }

    @Override
    public boolean isMovePushSupported() {
        return flag("movePushSupported");
    }

    @Override
    public boolean isShrinkEnabled() {
        return flag("shrinkEnabled");
    }

    @Override
    public boolean isUsingJsCalculatedHeight() {
        return flag("usingJsCalculatedHeight");
    }
}
