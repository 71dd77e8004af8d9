/*
 * Turns a JSON root into a ConfigurationSet in two phases. The first phase runs hard checks on the
 * "config" object and the sticker packs, and these abort the whole parse with
 * RequiredFieldException. The second phase reads fields one at a time, and a bad field is skipped
 * while the rest continue. The plain typed key arrays go through putChecked, which checks the raw
 * JSON value. The MAPPED keys go through map and mapField, which pass the same
 * StickerCatalog.ConfigSource built from the root to the config/dto mappers or to the local parse
 * helpers. Each accepted value is put into the set under its key name.
 */
package ru.pelraro.mailapp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.dto.AdsManagementMapper;
import ru.pelraro.config.dto.CategoryChangeBehaviorMapper;
import ru.pelraro.config.dto.DistributorMapper;
import ru.pelraro.config.dto.DkimWarningMapper;
import ru.pelraro.config.dto.DrawableResMapper;
import ru.pelraro.config.dto.LicenseDateMapper;
import ru.pelraro.config.dto.MailConfigMapper;
import ru.pelraro.config.dto.MetaThreadColorsMapper;
import ru.pelraro.config.dto.MetaThreadStatusMapper;
import ru.pelraro.config.dto.OAuthButtonAppearanceMapper;
import ru.pelraro.config.dto.PrimaryToolBarMapper;
import ru.pelraro.config.dto.RegexCompiler;
import ru.pelraro.config.dto.RegexMapper;
import ru.pelraro.config.dto.SecondaryToolBarMapper;
import ru.pelraro.config.dto.StringResMapper;
import ru.pelraro.config.dto.TimeoutMapper;
import ru.pelraro.config.dto.ToolbarColorsMapper;
import ru.pelraro.config.dto.UpperCaseMapper;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;

/**
 * Parses a configuration file into a {@link ConfigurationSet}. The root needs a "config" object and every sticker
 * pack its name, thumbnail and image URLs; a field of the wrong type is reported to the {@link MailContext} and
 * left out, the rest still loads.
 */
public class StickerParser {

    /**
     * Keys read from the "config" object as JSON booleans only; a quoted "true" or a number is
     * reported, not converted.
     */
    private static final String[] BOOLEANS = {"userDataRefreshEnabled", "submitFormEnabled", "massOperationsEnabled",
            "unsubscribeEnabled", "addContactFooterEnabled", "allowedRegistrationWithoutPhone", "accountManagerEnabled",
            "lightModeEnabled", "alphaTestBoolean", "smartReplyEnabled", "pushMarkReadSingleAllowed",
            "safetyVerificationEnabled", "smartLockEnabled", "commonMailAdapterPreferred", "logsInCrashReportEnabled",
            "libverifyEnabled", "recaptchaEnabled", "editModeTutorialEnabled", "radarStatsEnabled",
            "checkFacebookInstalled", "pushActionIconAllowed", "resourcesOverridden", "autoBlockQuoteEnabled",
            "webViewMixedSourcesEnabled", "firebasePerformanceAvailable", "removeAfterSpamEnabled",
            "removeAfterSpamGrantedByDefault", "removeAfterSpamNewslettersOnly", "cloudUploadEnabled",
            "msgBodyAdBlockEnabled", "showRemoveDialogFromMailView", "showCalendarThumbnailInHtml",
            "personalDataProcessingDenialVisible", "counterBadgeEnabled", "metaThreadsNewCounterEnabled",
            "metaThreadBoldDomainsEnabled", "moneyTransferEnabled", "movePushSupported", "shrinkEnabled",
            "usingJsCalculatedHeight"};
    /**
     * Keys read as any JSON number narrowed with intValue, so a fractional 2.7 is stored as 2.
     */
    private static final String[] INTEGERS = {"alphaTestNumber", "connectionSamplingPeriodSeconds",
            "localPushesFetchPeriodSeconds", "drawerScrollAngle"};
    /**
     * Keys read as any JSON number converted with longValue.
     */
    private static final String[] LONGS = {"serverQuotationTrashold", "outDatePeriod"};
    /**
     * Keys whose value must already be a JSON string; a number is not turned into text.
     */
    private static final String[] STRINGS = {"restoreAccessUrl", "privacyPolicyUrl", "securitySettingsUrl",
            "cleanMasterUrl", "omicronConfigVersion", "omicronConfigHash", "dkimMoreUrl", "segment", "behaviorName",
            "licenseChangesHighLevelSummaryUrl", "termsOfUseUrl", "alphaTestString", "providersInfo",
            "minSupportedSBrowserVersion"};
    /**
     * Keys read as JSON arrays whose elements must all be strings; the value is stored as a List,
     * not as an array.
     */
    private static final String[] STRING_LISTS = {"subscriptionList", "adDomains", "accountManagerTypesForSignInSuggests",
            "domainsForSignInSuggests", "enabledAssertions"};
    /**
     * Keys read as JSON arrays whose elements must all be numbers, each stored as a Long in a
     * List; a single non-number rejects the whole field.
     */
    private static final String[] LONG_LISTS = {"metaThreadsFolderIds", "massOpFolders"};
    /**
     * Fields that a config/dto mapper or a nested object gives.
     */
    private static final String[] MAPPED = {"newApiConfig", "adsManagement", "bandwidth", "categoryChange",
            "oauthButton", "existingLoginSuppressedOauth", "newLoginSuppressedOauth", "securitySettingsDomains",
            "massOpConfigWithUnread", "massOpConfigWithoutUnread", "massOperationsToolbarColors", "distributors",
            "licenseAgreementDate", "sendingEmailOutdatePeriodInSeconds", "alphaTestJson", "promoHighlightInfo",
            "enabledSounds", "schedule", "trustedUrls", "metaThreadStatus", "metaThreadColors", "dkimWarning",
            "transactionCategoriesForSearch", "strings", "drawables"};

    /**
     * Receives every per-field problem; parse reports these here instead of throwing them.
     */
    private final MailContext context;

    public StickerParser(MailContext context) {
        this.context = context;
    }

    /**
     * The config and sticker checks run before the set exists, so a bad root yields no set at all.
     * After that, every field error is reported and the loops move on. The typed arrays are read
     * first, then the MAPPED keys.
     */
    public ConfigurationSet parse(JSONObject root) throws JSONException, RequiredFieldException {
        JSONObject config = root.optJSONObject("config");
        if (config == null) {
            throw new RequiredFieldException("config");
        }
        // A missing "stickers" array passes; an array that is present must have every pack and
        // every sticker well formed.
        checkStickers(root.optJSONArray("stickers"));
        // One source over the whole root is shared by the set and by every mapper call below, so
        // the mappers read the same tree whose keys map tests for presence.
        StickerCatalog.ConfigSource source = new StickerCatalog.ConfigSource(root);
        ConfigurationSet set = new ConfigurationSet(source);
        for (String key : BOOLEANS) {
            putChecked(set, config, key, Boolean.class);
        }
        for (String key : INTEGERS) {
            putChecked(set, config, key, Integer.class);
        }
        for (String key : LONGS) {
            putChecked(set, config, key, Long.class);
        }
        for (String key : STRINGS) {
            putChecked(set, config, key, String.class);
        }
        for (String key : STRING_LISTS) {
            putChecked(set, config, key, String[].class);
        }
        for (String key : LONG_LISTS) {
            putChecked(set, config, key, Long[].class);
        }
        // A null from map means the JSON the key depends on is absent, so nothing is put or
        // reported. RuntimeException is caught too, so a failing mapper drops only its own field.
        for (String key : MAPPED) {
            try {
                Object value = map(key, source, root, config);
                if (value != null) {
                    set.put(key, value);
                }
            } catch (RuntimeException | JSONException e) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // throwing.
                context.reportParsingError("config." + key, String.valueOf(e.getMessage()), "field skipped");
            }
        }
        return set;
    }

    /**
     * Walks the packs in order and throws at the first missing field, naming its path. For
     * example, a pack without "thumbnailUrl" throws with "stickers.thumbnailUrl". An empty pack
     * list or an empty inner stickers list passes.
     */
    private void checkStickers(JSONArray packs) throws RequiredFieldException {
        for (int i = 0; packs != null && i < packs.length(); i++) {
            JSONObject pack = packs.optJSONObject(i);
            // An element that is not an object fails here as a missing name, which also ensures
            // pack is non-null on the lines below.
            requireString(pack, "stickers.name");
            requireString(pack, "stickers.thumbnailUrl");
            JSONArray stickers = pack.optJSONArray("stickers");
            if (stickers == null) {
                throw new RequiredFieldException("stickers.stickers");
            }
            for (int j = 0; j < stickers.length(); j++) {
                requireString(stickers.optJSONObject(j), "stickers.stickers.imageUrl");
            }
        }
    }

    /**
     * The JSON key is the last dotted segment of path, so "stickers.stickers.imageUrl" checks
     * "imageUrl". A path without a dot uses the whole string, since lastIndexOf gives -1. Only a
     * String value passes; JSON null, numbers and nested objects all throw.
     */
    private static void requireString(JSONObject object, String path) throws RequiredFieldException {
        String key = path.substring(path.lastIndexOf('.') + 1);
        if (object == null || !(object.opt(key) instanceof String)) {
            throw new RequiredFieldException(path);
        }
    }

    /**
     * Puts the field when its JSON value has the expected type; a value of another type is reported and left out.
     */
    private void putChecked(ConfigurationSet set, JSONObject config, String key, Class<?> type) {
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves the field out without a report.
        if (config.isNull(key)) {
            return;
        }
        Object value = config.opt(key);
        Object checked = null;
        // Boolean and String take the value only when it already has that Java type; text is not
        // parsed.
        if (type == Boolean.class || type == String.class) {
            checked = type.isInstance(value) ? value : null;
        } else if (type == Integer.class && value instanceof Number) {
            checked = ((Number) value).intValue();
        } else if (type == Long.class && value instanceof Number) {
            checked = ((Number) value).longValue();
        } else if (value instanceof JSONArray) {
            checked = toList((JSONArray) value, type == Long[].class ? Number.class : String.class);
        }
        // Covers a value of the wrong type and a list with a mismatched element. value is non-null
        // here because isNull already filtered out missing keys and JSON null.
        if (checked == null) {
            context.reportParsingError("config." + key, "expected " + type.getSimpleName() + " but was "
                    + value.getClass().getSimpleName(), "default value used");
        } else {
            set.put(key, checked);
        }
    }

    /**
     * Returns null at the first element of the wrong type, so ["a", 1] read as a string list
     * rejects the field as a whole. An empty array gives an empty list. Numbers are stored as
     * Long, so [1, 2.5] becomes [1L, 2L].
     */
    private static List<Object> toList(JSONArray array, Class<?> elementType) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object element = array.opt(i);
            if (!elementType.isInstance(element)) {
                return null;
            }
            list.add(element instanceof Number ? ((Number) element).longValue() : element);
        }
        return list;
    }

    /**
     * Returns null when the JSON a key depends on is absent, which parse treats as nothing to put.
     * Several keys test a JSON key other than their own name: bandwidth needs "maxBandwidth", the
     * mass-operation keys need "toolbar.massOperations", the meta thread keys need "metaThread",
     * and strings and drawables need a root "translations". The presence flags are recomputed on
     * each call, once per MAPPED key.
     */
    private Object map(String key, StickerCatalog.ConfigSource source, JSONObject root, JSONObject config) throws JSONException {
        JSONObject toolbar = config.optJSONObject("toolbar");
        boolean hasMassOperations = toolbar != null && toolbar.has("massOperations");
        boolean hasMetaThread = config.has("metaThread");
        switch (key) {
            case "bandwidth":
                return config.has("maxBandwidth") ? new MailConfigMapper().map(source) : null;
            case "massOpConfigWithUnread":
                return hasMassOperations ? new PrimaryToolBarMapper().map(source.getToolbar().getMassOperations()) : null;
            case "massOpConfigWithoutUnread":
                return hasMassOperations ? new SecondaryToolBarMapper().map(source.getToolbar().getMassOperations()) : null;
            case "massOperationsToolbarColors":
                return toolbar != null && toolbar.has("colors") ? new ToolbarColorsMapper().map(source.getToolbar().getColors()) : null;
            case "metaThreadStatus":
                return hasMetaThread ? new MetaThreadStatusMapper().map(source.getMetaThread()) : null;
            case "metaThreadColors":
                return hasMetaThread ? new MetaThreadColorsMapper().map(source.getMetaThread()) : null;
            case "strings":
                return root.has("translations") ? new StringResMapper().map(source.getTranslations().getStrings()) : null;
            case "drawables":
                return root.has("translations") ? new DrawableResMapper().map(source.getTranslations().getDrawables()) : null;
            case "sendingEmailOutdatePeriodInSeconds":
                // The period is read as an int; a value getInt cannot read throws JSONException,
                // and parse skips the field.
                return config.has("sendingEmailOutdatePeriod") ? new TimeoutMapper().toSeconds(config.getInt("sendingEmailOutdatePeriod")) : null;
            default:
                // Any other key is mapped only when it is present under its own name in config.
                return config.has(key) ? mapField(key, source, config) : null;
        }
    }

    /**
     * Called only for a key present in config. A getter that meets the wrong JSON type throws
     * JSONException, which parse reports as "field skipped".
     */
    private Object mapField(String key, StickerCatalog.ConfigSource source, JSONObject config) throws JSONException {
        switch (key) {
            case "newApiConfig":
                return new UpperCaseMapper().toUpperCaseAll(StickerCatalog.strings(config.getJSONArray(key)));
            case "adsManagement":
                return new AdsManagementMapper().map(source);
            case "categoryChange":
                // The result is discarded: the call only throws when the value is not an object,
                // so a malformed entry is skipped before the mapper reads it from source.
                config.getJSONObject(key);
                return new CategoryChangeBehaviorMapper().map(source.getCategoryChange());
            case "oauthButton":
                config.getJSONObject(key);
                return new OAuthButtonAppearanceMapper().map(source.getOAuthButton());
            case "distributors":
                // Same discarded type check, here requiring an array.
                config.getJSONArray(key);
                return new DistributorMapper().map(source.getDistributors());
            case "licenseAgreementDate":
                return new LicenseDateMapper().parse(config.getString(key));
            case "alphaTestJson":
                // Keeps the nested object as its JSON text rather than as a parsed object.
                return config.getJSONObject(key).toString();
            case "promoHighlightInfo":
                return parsePromoHighlightInfo(config.getJSONObject(key));
            case "enabledSounds":
                return parseSounds(config.getJSONArray(key));
            case "schedule":
                return parseSchedule(config.getJSONObject(key));
            case "trustedUrls":
                return new RegexMapper().map(StickerCatalog.stringMap(config.getJSONObject(key)));
            case "dkimWarning":
                return new DkimWarningMapper().map(config.getString(key));
            case "transactionCategoriesForSearch":
                List<MailItemTransactionCategory> categories = new ArrayList<>();
                // Each name is converted with MailItemTransactionCategory.from, and the resulting
                // array keeps the input order.
                for (String name : StickerCatalog.strings(config.getJSONArray(key))) {
                    categories.add(MailItemTransactionCategory.from(name));
                }
                return categories.toArray(new MailItemTransactionCategory[0]);
            default:
                // existingLoginSuppressedOauth, newLoginSuppressedOauth, securitySettingsDomains
                return new RegexCompiler().compile(config.getString(key));
        }
    }

    /**
     * featureName is required, and its absence drops the whole field. The three flags default to
     * false. settingsItem is null when absent, but when present it needs both category and option.
     */
    private static Configuration.PromoHighlightInfo parsePromoHighlightInfo(JSONObject json) throws JSONException {
        JSONObject item = json.optJSONObject("settingsItem");
        Configuration.SettingsItem settingsItem = item == null ? null
                : new Configuration.SettingsItem(item.getString("category"), item.getString("option"));
        return new Configuration.PromoHighlightInfo(json.getString("featureName"),
                json.optBoolean("highlightSettingsButton"), json.optBoolean("highlightToolbarCounter"),
                settingsItem, json.optBoolean("scrollToSettingsItem"));
    }

    /**
     * A key that findByKey does not know is dropped without a report, so a list of unknown keys
     * gives an empty list rather than an error.
     */
    private static List<Configuration.SoundKey> parseSounds(JSONArray array) {
        List<Configuration.SoundKey> sounds = new ArrayList<>();
        for (String key : StickerCatalog.strings(array)) {
            Configuration.SoundKey sound = Configuration.SoundKey.findByKey(key);
            if (sound != null) {
                sounds.add(sound);
            }
        }
        return sounds;
    }

    /**
     * Reads the three values once, using the opt defaults (false, 0 and optString's default) when
     * a key is missing, and returns a Schedule whose values stay fixed after this call.
     */
    private static Configuration.Schedule parseSchedule(JSONObject json) {
        final boolean enabled = json.optBoolean("enabled");
        final long delay = json.optLong("delay");
        final String defaultTab = json.optString("defaultTab");
        return new Configuration.Schedule() {
            @Override
            public boolean isEnabled() {
                return enabled;
            }

            @Override
            public long getDelay() {
                return delay;
            }

            @Override
            public String getDefaultTab() {
                return defaultTab;
            }
        };
    }
}
