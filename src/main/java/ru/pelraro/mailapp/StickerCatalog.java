/*
 * Wraps an org.json tree in read-only accessor classes, one per nested object, each holding its
 * JSONObject and reading fields on demand rather than copying them. ConfigSource is the entry
 * point: most getters read under its "config" object, while translations and stickers come from
 * the root. Four static helpers turn arrays and objects into Java lists and maps, treating a null
 * array or object as empty. Missing scalar fields fall back to org.json defaults (empty string, 0,
 * false), except where the string helper is used, which yields null.
 */
package ru.pelraro.mailapp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parsed JSON tree of a configuration file: its "config" object, "stickers" and "translations", read by the
 * config/dto mappers.
 */
public class StickerCatalog {

    /**
     * Each entry goes through optString, so non-string entries come back as text, e.g. ["a", 1]
     * gives ["a", "1"]; the null check sits in the loop condition, so a null array gives an empty
     * list.
     */
    static List<String> strings(JSONArray array) {
        List<String> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.optString(i));
        }
        return result;
    }

    /**
     * Keeps only entries that are JSON objects and closes the gaps, so list indexes need not match
     * array indexes: [{...}, 5, {...}] yields two objects, at 0 and 1.
     */
    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                result.add(array.optJSONObject(i));
            }
        }
        return result;
    }

    /**
     * Copies an object's members into a map in the order keys() yields them, each value as text
     * via optString; a null object gives an empty iterator and so an empty map.
     */
    static Map<String, String> stringMap(JSONObject object) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Iterator<String> keys = object != null ? object.keys() : new ArrayList<String>().iterator(); keys.hasNext(); ) {
            String key = keys.next();
            result.put(key, object.optString(key));
        }
        return result;
    }

    /**
     * Returns null both for a missing key and for an explicit JSON null, which isNull treats
     * alike, and otherwise the value as text; so unlike optString, a missing field can be told
     * apart from an empty one.
     */
    static String string(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    /**
     * The root of a configuration file; the plain fields are those of its "config" object.
     */
    public static class ConfigSource {
        private final JSONObject root;
        private final JSONObject config;

        public ConfigSource(JSONObject root) {
            this.root = root;
            // optJSONObject gives null when "config" is missing or is not an object.
            this.config = root.optJSONObject("config");
        }

        public JSONObject getConfigObject() {
            return config;
        }

        public String getAdsManagement() {
            return config.optString("adsManagement");
        }

        /**
         * optInt yields 0 for a missing or non-numeric field, so an absent bandwidth setting reads
         * as 0; numbers written as strings are converted.
         */
        public int getMaxBandwidth() {
            return config.optInt("maxBandwidth");
        }

        public int getMinBandwidth() {
            return config.optInt("minBandwidth");
        }

        public int getBandwidthSampleCount() {
            return config.optInt("bandwidthSampleCount");
        }

        public CategoryChangeSource getCategoryChange() {
            // Each call wraps the nested object anew and nothing is cached, so repeated calls read
            // the JSON again.
            return new CategoryChangeSource(config.optJSONObject("categoryChange"));
        }

        public OAuthButtonSource getOAuthButton() {
            return new OAuthButtonSource(config.optJSONObject("oauthButton"));
        }

        public MetaThreadSource getMetaThread() {
            return new MetaThreadSource(config.optJSONObject("metaThread"));
        }

        public ToolbarSource getToolbar() {
            return new ToolbarSource(config.optJSONObject("toolbar"));
        }

        /**
         * One DistributorSource per object entry of "distributors", in array order with
         * non-objects skipped; empty when the array is missing.
         */
        public List<DistributorSource> getDistributors() {
            List<DistributorSource> result = new ArrayList<>();
            for (JSONObject object : objects(config.optJSONArray("distributors"))) {
                result.add(new DistributorSource(object));
            }
            return result;
        }

        /**
         * Read from the root, not from "config"; ResourceSource turns a missing section into an
         * empty one.
         */
        public ResourceSource getTranslations() {
            return new ResourceSource(root.optJSONObject("translations"));
        }

        /**
         * Also from the root: one pack per object entry of "stickers", in array order.
         */
        public List<StickerPack> getStickerPacks() {
            List<StickerPack> result = new ArrayList<>();
            for (JSONObject object : objects(root.optJSONArray("stickers"))) {
                result.add(new StickerPack(object));
            }
            return result;
        }

        public static class CategoryChangeSource {
            private final JSONObject json;

            CategoryChangeSource(JSONObject json) {
                this.json = json;
            }

            /**
             * optBoolean is false for a missing field, so each of these switches defaults to off.
             */
            public boolean isAllowAssignCategory() {
                return json.optBoolean("allowAssignCategory");
            }

            public boolean isAllowChangeExistingCategory() {
                return json.optBoolean("allowChangeExistingCategory");
            }

            public boolean isAllowFilterCreation() {
                return json.optBoolean("allowFilterCreation");
            }

            public List<String> getViewTypes() {
                return strings(json.optJSONArray("viewTypes"));
            }
        }

        public static class OAuthButtonSource {
            private final JSONObject json;

            OAuthButtonSource(JSONObject json) {
                this.json = json;
            }

            public boolean isShowEmail() {
                return json.optBoolean("showEmail");
            }

            public boolean isShowUserInfoMultipleAccs() {
                return json.optBoolean("showUserInfoMultipleAccs");
            }
        }

        public static class MetaThreadSource {
            private final JSONObject json;

            MetaThreadSource(JSONObject json) {
                this.json = json;
            }

            /**
             * Maps each key of "colors" to its colour pair, in the order keys() yields them; a
             * missing "colors" gives an empty map.
             */
            public Map<String, MetaThreadColorsSource> getColors() {
                Map<String, MetaThreadColorsSource> result = new LinkedHashMap<>();
                JSONObject colors = json.optJSONObject("colors");
                for (Iterator<String> keys = colors != null ? colors.keys() : new ArrayList<String>().iterator(); keys.hasNext(); ) {
                    String key = keys.next();
                    // The value is wrapped even when it is not an object; the wrapper then holds
                    // null.
                    result.put(key, new MetaThreadColorsSource(colors.optJSONObject(key)));
                }
                return result;
            }

            public MetaThreadStatusSource getStatus() {
                return new MetaThreadStatusSource(json.optJSONObject("status"));
            }

            public static class MetaThreadColorsSource {
                private final JSONObject json;

                MetaThreadColorsSource(JSONObject json) {
                    this.json = json;
                }

                /**
                 * optString gives an empty string for a missing colour, while
                 * ToolbarColorsSource's getters give null.
                 */
                public String getBackgroundColor() {
                    return json.optString("backgroundColor");
                }

                public String getTextColor() {
                    return json.optString("textColor");
                }
            }

            public static class MetaThreadStatusSource {
                private final JSONObject json;

                MetaThreadStatusSource(JSONObject json) {
                    this.json = json;
                }

                public String getStatus() {
                    return json.optString("status");
                }

                /**
                 * Each pattern is returned as raw text, unparsed; an absent one reads as an empty
                 * string.
                 */
                public String getIncomingPattern() {
                    return json.optString("incomingPattern");
                }

                public String getOutgoingPattern() {
                    return json.optString("outgoingPattern");
                }

                public String getFilterPattern() {
                    return json.optString("filterPattern");
                }
            }
        }

        public static class ToolbarSource {
            private final JSONObject json;

            ToolbarSource(JSONObject json) {
                this.json = json;
            }

            public MassOperationSource getMassOperations() {
                return new MassOperationSource(json.optJSONObject("massOperations"));
            }

            public ToolbarColorsSource getColors() {
                return new ToolbarColorsSource(json.optJSONObject("colors"));
            }

            public static class MassOperationSource {
                private final JSONObject json;

                MassOperationSource(JSONObject json) {
                    this.json = json;
                }

                /**
                 * Both toolbars have the same shape, so both are wrapped in ToolbarOperations.
                 */
                public ToolbarOperations getPrimaryToolbar() {
                    return new ToolbarOperations(json.optJSONObject("primaryToolbar"));
                }

                public ToolbarOperations getSecondaryToolbar() {
                    return new ToolbarOperations(json.optJSONObject("secondaryToolbar"));
                }

                public static class ToolbarOperations {
                    private final JSONObject json;

                    ToolbarOperations(JSONObject json) {
                        this.json = json;
                    }

                    public List<String> getOperations() {
                        return strings(json.optJSONArray("operations"));
                    }

                    /**
                     * Read as its own field, with no check that it also appears in the operations
                     * list.
                     */
                    public String getMainOperation() {
                        return json.optString("mainOperation");
                    }
                }
            }

            public static class ToolbarColorsSource {
                private final JSONObject json;

                ToolbarColorsSource(JSONObject json) {
                    this.json = json;
                }

                /**
                 * Uses string, so an absent colour is null and callers can tell unset apart from
                 * an empty value.
                 */
                public String getBackgroundColor() {
                    return string(json, "backgroundColor");
                }

                public String getButtonColor() {
                    return string(json, "buttonColor");
                }

                public String getInactiveTextColor() {
                    return string(json, "inactiveTextColor");
                }
            }
        }

        public static class DistributorSource {
            private final JSONObject json;

            DistributorSource(JSONObject json) {
                this.json = json;
            }

            public String getName() {
                return json.optString("name");
            }

            /**
             * Unlike the other nested getters, this returns null rather than a wrapper when
             * "buildInfo" is missing or not an object.
             */
            public BuildInfoSource getBuildInfo() {
                JSONObject buildInfo = json.optJSONObject("buildInfo");
                return buildInfo == null ? null : new BuildInfoSource(buildInfo);
            }

            public List<VariableSource> getVariables() {
                List<VariableSource> result = new ArrayList<>();
                for (JSONObject object : objects(json.optJSONArray("variables"))) {
                    result.add(new VariableSource(object));
                }
                return result;
            }

            public static class BuildInfoSource {
                private final JSONObject json;

                BuildInfoSource(JSONObject json) {
                    this.json = json;
                }

                /**
                 * Every build field except time reads through string, so a missing or JSON-null
                 * field comes back as null.
                 */
                public String getBoard() {
                    return string(json, "board");
                }

                public String getBootloader() {
                    return string(json, "bootloader");
                }

                public String getBrand() {
                    return string(json, "brand");
                }

                public String getDevice() {
                    return string(json, "device");
                }

                public String getFingerprint() {
                    return string(json, "fingerprint");
                }

                public String getHardware() {
                    return string(json, "hardware");
                }

                public String getManufacturer() {
                    return string(json, "manufacturer");
                }

                public String getModel() {
                    return string(json, "model");
                }

                public String getProduct() {
                    return string(json, "product");
                }

                public String getTags() {
                    return string(json, "tags");
                }

                /**
                 * optLong yields 0 when "time" is missing or not numeric.
                 */
                public long getTime() {
                    return json.optLong("time");
                }
            }

            public static class VariableSource {
                private final JSONObject json;

                VariableSource(JSONObject json) {
                    this.json = json;
                }

                /**
                 * Name and value default to empty strings when absent, so a variable without a
                 * name still appears in the list.
                 */
                public String getName() {
                    return json.optString("name");
                }

                public String getValue() {
                    return json.optString("value");
                }
            }
        }

        /**
         * Server resources: string sets (one per group of locales) and drawable sets.
         */
        public static class ResourceSource {
            private final JSONObject json;

            ResourceSource(JSONObject json) {
                // A missing or non-object "translations" section is replaced by an empty object,
                // so both getters below return empty lists.
                this.json = json != null ? json : new JSONObject();
            }

            public List<StringResSource> getStrings() {
                List<StringResSource> result = new ArrayList<>();
                for (JSONObject object : objects(json.optJSONArray("strings"))) {
                    result.add(new StringResSource(object));
                }
                return result;
            }

            public List<DrawableResSource> getDrawables() {
                List<DrawableResSource> result = new ArrayList<>();
                for (JSONObject object : objects(json.optJSONArray("drawables"))) {
                    result.add(new DrawableResSource(object));
                }
                return result;
            }

            public static class StringResSource {
                private final JSONObject json;

                StringResSource(JSONObject json) {
                    this.json = json;
                }

                /**
                 * Locale names in array order; duplicates are kept because strings does not filter
                 * them.
                 */
                public List<String> getLocales() {
                    return strings(json.optJSONArray("locales"));
                }

                public String getDescription() {
                    return string(json, "description");
                }

                /**
                 * Description, certificate and qualifier use string, so absent ones are null
                 * rather than empty.
                 */
                public String getCertificate() {
                    return string(json, "certificate");
                }

                public String getQualifier() {
                    return string(json, "qualifier");
                }

                /**
                 * The string table as name-to-text pairs in key order; empty when "strings" is
                 * missing or not an object.
                 */
                public Map<String, String> getStrings() {
                    return stringMap(json.optJSONObject("strings"));
                }
            }

            public static class DrawableResSource {
                private final JSONObject json;

                DrawableResSource(JSONObject json) {
                    this.json = json;
                }

                public String getCertificate() {
                    return string(json, "certificate");
                }

                public List<DrawableSource> getDrawables() {
                    List<DrawableSource> result = new ArrayList<>();
                    // Reads this set's own "drawables" array, which has the same name as the outer
                    // list in ResourceSource.
                    for (JSONObject object : objects(json.optJSONArray("drawables"))) {
                        result.add(new DrawableSource(object));
                    }
                    return result;
                }

                public static class DrawableSource {
                    private final JSONObject json;

                    DrawableSource(JSONObject json) {
                        this.json = json;
                    }

                    public String getName() {
                        // Name and url default to empty strings when absent, via optString.
                        return json.optString("name");
                    }

                    public String getUrl() {
                        return json.optString("url");
                    }
                }
            }
        }

        /**
         * A sticker pack: its name, thumbnail and the image URLs of its stickers.
         */
        public static class StickerPack {
            private final JSONObject json;

            StickerPack(JSONObject json) {
                this.json = json;
            }
        }
    }
}
