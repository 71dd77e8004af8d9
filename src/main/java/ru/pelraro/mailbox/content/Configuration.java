/*
 * Declares the getters through which the rest of the app reads its configuration: feature flags,
 * URLs, URL and login patterns, folder id lists, timing values and resource overrides. Nested
 * enums and small holder classes carry the structured settings. SoundKey and MassOperation also
 * turn configuration strings into constants. The interface holds no state of its own, and
 * implementations decide where each value comes from.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import github.ankushsachdeva.emojicon.v;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelraro.BandwidthConstants;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.ConfigurationData;
import ru.pelraro.config.PushType;
import ru.pelraro.presentation.Plate;

public interface Configuration {

    /**
     * Per-account answer returned by getMetaThreadStatusForAccount.
     */
    enum MetaThreadStatus {
        FORCE_ENABLED,
        FORCE_DISABLED,
        // use flag from the UI Settings
        USE_UI_FLAG
    }

    /**
     * Value returned by getAllowedAdsManagement.
     */
    enum AdsManagement {
        NONE,
        CAN_DISABLE,
        CAN_BUY_SUBSCRIPTION
    }

    /**
     * Value returned by getDkimWarning.
     */
    enum DKIMWarning {
        OFF,
        FAIL_ONLY,
        NOT_PASS
    }

    /**
     * Each constant carries the lower-case key that stands for it in JSON, and findByKey maps such
     * a key back to the constant.
     */
    enum SoundKey {
        ERROR("error"),
        SEND("send"),
        SPAM("spam"),
        REMOVE("remove"),
        SELECT("select");

        private final String mJsonKey;

        SoundKey(String jsonKey) {
            mJsonKey = jsonKey;
        }

        public String getKey() {
            return mJsonKey;
        }

        /**
         * Linear scan over values() using equals, so matching is case-sensitive: "spam" yields
         * SPAM, while "Spam" or an unknown key yields null, which callers must handle.
         */
        @Nullable
        public static SoundKey findByKey(@NonNull String key) {
            for (SoundKey soundKey : values()) {
                if (soundKey.getKey().equals(key)) {
                    return soundKey;
                }
            }
            return null;
        }
    }

    /**
     * Constants used by MassOperationToolBarConfiguration for the main toolbar action and the
     * overflow actions.
     */
    enum MassOperation {
        MARK_ALL_READ, EDIT, SELECT_ALL, DELETE_ALL, JUST_TEXT, MUTE_UNMUTE_NOTIFICATIONS, MUTE_NOTIFICATIONS, UNMUTE_NOTIFICATIONS;

        /**
         * Upper-cases with Locale.ENGLISH so "mark_all_read" becomes MARK_ALL_READ whatever the
         * device locale is. A Turkish default locale would map "i" to a dotted capital and break
         * names such as "edit". valueOf throws IllegalArgumentException for any name that is not a
         * constant.
         */
        public static MassOperation from(@NonNull String massOperation) {
            return MassOperation.valueOf(massOperation.toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * Returned by getCategoryChangeBehavior. The three flags and the view types are independent
     * settings.
     */
    interface CategoryChangeBehavior {

        enum ViewType {
            PLATE,
            DOTS
        }

        boolean isAllowChangeExistingCategory();
        boolean isAllowFilterCreation();
        boolean isAllowAssignCategory();
        /**
         * A set, so PLATE and DOTS can both be requested at once, or neither.
         */
        Set<ViewType> getViewType();
    }

    /**
     * Returned by getOAuthButtonAppearance.
     */
    interface OAuthButtonAppearance {
        boolean isShowEmail();
        boolean isShowUserInfoMultipleAccs();
    }

    /**
     * Immutable pair of colour ints returned by getColorsForMetaThread. That method may return
     * null for a thread with no colours.
     */
    class MetaThreadColors {

        private final int mBackgroundColor;
        private final int mForegroundColor;

        public MetaThreadColors(int backgroundColor, int foregroundColor) {
            mBackgroundColor = backgroundColor;
            mForegroundColor = foregroundColor;
        }

        public int getBackgroundColor() {
            return mBackgroundColor;
        }

        public int getForegroundColor() {
            return mForegroundColor;
        }
    }

    /**
     * Never null by contract, though it may be empty.
     */
    @NonNull
    Collection<String> getNewApiConfig();

    List<Pair<ConfigurationType, ConfigurationData>> getConfigurations();

    List<Long> getMetaThreadsFolderId();

    List<Long> getMassOpFolders();

    MassOperationToolBarConfiguration getMassOpConfigWithoutUnread();

    MassOperationToolBarConfiguration getMassOpConfigWithUnread();

    boolean isUserDataRefreshEnabled();

    CategoryChangeBehavior getCategoryChangeBehavior();

    OAuthButtonAppearance getOAuthButtonAppearance();

    Pattern getExistingLoginSuppressedOauth();

    Pattern getNewLoginSuppressedOauth();

    MassOperationsToolbarColors getMassOperationsToolbarColors();

    boolean isSubmitFormEnabled();

    boolean isMassOperationsEnabled();

    boolean isUnsubscribeEnabled();

    AdsManagement getAllowedAdsManagement();

    boolean isAddContactFooterEnabled();

    List<String> getSubscriptionList();

    String getRestoreAccessUrl();

    String getPrivacyPolicyUrl();

    String getSecuritySettingsUrl();

    Pattern getSecuritySettingsDomains();

    String getCleanMasterUrl();

    String getOmicronConfigVersion();

    String getOmicronConfigHash();

    String getDkimMoreUrl();

    List<String> getAdDomains();

    List<Distributor> getAllDistributors();

    BandwidthConstants getBandwidthConstants();

    Collection<Plate> getPlates();

    boolean isAllowedRegistrationWithoutPhone();

    boolean isAccountManagerEnabled();
    List<String> getAccountManagerTypesForSignInSuggests();
    List<String> getDomainsForSignInSuggests();

    String getSegment();
    String getBehaviorName();

    String getLicenseChangesHighLevelSummaryUrl();

    String getTermsOfUseUrl();

    List<PushType> getPushTypes();

    long getServerQuotationTrashold();

    /**
     * Null when no agreement date is configured, so callers must check before using it.
     */
    @Nullable
    Date getLicenseAgreementDate();

    boolean isLightModeEnabled();

    String toJson();

    boolean getAlphaTestBoolean();
        int getAlphaTestNumber();

        String getAlphaTestString();

        long getSendingEmailOutdatePeriodInSeconds();

        String getAlphaTestJson();

        boolean isSmartReplyEnabled();


        PromoHighlightInfo getPromoHighlightInfo();

        boolean isPushMarkReadSingleAllowed();

    boolean isSafetyVerificationEnabled();

    boolean isSmartLockEnabled();

    Collection<SoundKey> getEnabledSounds();

    boolean hasEnabledSounds();
    boolean isCommonMailAdapterPreferred();

    boolean isLogsInCrashReportEnabled();

    boolean isLibverifyEnabled();

        boolean isRecaptchaEnabled();

    Schedule getSchedule();

    boolean isEditModeTutorialEnabled();

    int getConnectionSamplingPeriodSeconds();

    int getLocalPushesFetchPeriodSeconds();

    long getOutDatePeriod();

    String getProvidersInfo();
    Set<String> getEnabledAssertionsSet();

    boolean isRadarStatsEnabled();

    boolean isCheckFacebookInstalled();

    boolean isPushActionIconAllowed();

    long getIssueTime();

    /**
     * Returned by getSchedule: an on/off flag, a delay and a default tab name.
     */
    interface Schedule {
        boolean isEnabled();
        long getDelay();
        String getDefaultTab();
    }

    List<v> getStickers();

    Collection<DrawableResEntry> getDrawables();

    Collection<StringResEntry> getStrings();

    boolean isResourcesOverridden();

    Map<String, Pattern> getTrustedUrls();

    boolean isAutoBlockQuoteEnabled();

    boolean isWebViewMixedSourcesEnabled();

    boolean isFirebasePerformanceAvailable();

    int getDrawerScrollAngle();

    boolean isRemoveAfterSpamEnabled();

    boolean isRemoveAfterSpamGrantedByDefault();

    boolean isRemoveAfterSpamNewslettersOnly();

    /**
     * Takes a non-null login, so the answer can differ from one account to another.
     */
    MetaThreadStatus getMetaThreadStatusForAccount(@NonNull String login);

    boolean isCloudUploadEnabled();

    /**
     * Null means no colours are set for this thread id.
     */
    @Nullable
    MetaThreadColors getColorsForMetaThread(long threadId);

    boolean isMsgBodyAdBlockEnabled();

    boolean shouldShowRemoveDialogFromMailView();

    boolean shouldShowCalendarThumbnailInHtml();

    DKIMWarning getDkimWarning();

    boolean isPersonalDataProcessingDenialVisible();

    boolean isCounterBadgeEnabled();

    boolean isMetaThreadsNewCounterEnabled();

    boolean isMetaThreadBoldDomainsEnabled();

    MailItemTransactionCategory[] getTransactionCategoriesForSearch();

    /**
     * Read by ConfigurableAuthConfigProvider to answer SamsungCustomTabsConfig.
     */
    String getMinSupportedSBrowserVersion();

    boolean isMoneyTransferEnabled();

    boolean isMovePushSupported();

    boolean isShrinkEnabled();

    boolean isUsingJsCalculatedHeight();

    /**
     * Immutable pair of non-null category and option strings. It names a settings entry for
     * PromoHighlightInfo.
     */
    class SettingsItem {

        private final String mCategory;
        private final String mOption;

        public SettingsItem(@NonNull String category, @NonNull String option) {
            mCategory = category;
            mOption = option;
        }

        @NonNull
        public String getCategory() {
            return mCategory;
        }

        @NonNull
        public String getOption() {
            return mOption;
        }
    }

    /**
     * Mutable holder with setters. The colours are boxed Integers, so each one stays null until
     * its setter is called, and null means that colour is unset.
     */
    class MassOperationsToolbarColors {
        private Integer mBackgroundColor;
        private Integer mButtonColor;
        private Integer mInactiveTextColor;

        public Integer getBackgroundColor() {
            return mBackgroundColor;
        }

        public void setBackgroundColor(Integer backgroundColor) {
            mBackgroundColor = backgroundColor;
        }

        public Integer getButtonColor() {
            return mButtonColor;
        }

        public void setButtonColor(Integer buttonColor) {
            mButtonColor = buttonColor;
        }

        public Integer getInactiveTextColor() {
            return mInactiveTextColor;
        }

        public void setInactiveTextColor(Integer inactiveTextColor) {
            mInactiveTextColor = inactiveTextColor;
        }
    }
    /**
     * Immutable description of a feature promotion: which UI parts to highlight, plus an optional
     * settings entry and whether to scroll to it.
     */
    class PromoHighlightInfo {

        private final String mFeatureName;
        private final boolean mShouldHighlightSettingsButton;
        private final boolean mShouldHighlightToolbarCounter;
        /**
         * Optional, and may be null even when shouldScrollToItem is true.
         */
        @Nullable
        private final SettingsItem mSettingsItem;
        private final boolean mShouldScrollToItem;

        public PromoHighlightInfo(@NonNull String featureName, boolean shouldHiglightSettingsButton, boolean shouldHighlightToolbarCounter, @Nullable SettingsItem settingsItem, boolean scrollToSettingsItem) {
            mFeatureName = featureName;
            mShouldHighlightSettingsButton = shouldHiglightSettingsButton;
            mShouldHighlightToolbarCounter = shouldHighlightToolbarCounter;
            mSettingsItem = settingsItem;
            mShouldScrollToItem = scrollToSettingsItem;
        }

        @NonNull
        public String getFeatureName() {
            return mFeatureName;
        }

        public boolean shouldHighlightSettingsButton() {
            return mShouldHighlightSettingsButton;
        }

        public boolean shouldHighlightToolbarCounter() {
            return mShouldHighlightToolbarCounter;
        }

        @Nullable
        public SettingsItem getSettingsItem() {
            return mSettingsItem;
        }

        public boolean shouldScrollToItem() {
            return mShouldScrollToItem;
        }
    }

    /**
     * Holds one main operation and an ordered list of overflow operations for the mass-operation
     * toolbar.
     */
    class MassOperationToolBarConfiguration {
        private final MassOperation mMainOperation;
        private final List<MassOperation> mOverflow;

        public MassOperationToolBarConfiguration(MassOperation mainOperation, @NonNull List<MassOperation> overflow) {
            mMainOperation = mainOperation;
            // unmodifiableList wraps the list without copying it. getOverflowOperations therefore
            // rejects add and remove calls, but later changes made through the caller's own list
            // still show up here.
            mOverflow = Collections.unmodifiableList(overflow);
        }

        public MassOperation getMainOperation() {
            return mMainOperation;
        }

        public List<MassOperation> getOverflowOperations() {
            return mOverflow;
        }
    }
}
