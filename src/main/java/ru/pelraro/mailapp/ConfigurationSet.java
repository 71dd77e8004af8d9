package ru.pelraro.mailapp;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of one configuration file, by field name, as the parser mapped them; merging fills in the fields this
 * set lacks, so the set merged into first wins.
 */
public class ConfigurationSet {

    private final Map<String, Object> values = new HashMap<>();
    private StickerCatalog.ConfigSource configuration;

    public ConfigurationSet() {
    }

    ConfigurationSet(StickerCatalog.ConfigSource configuration) {
        this.configuration = configuration;
    }

    /**
     * The parsed tree this set was mapped from.
     */
    public StickerCatalog.ConfigSource getConfiguration() {
        return configuration;
    }

    void put(String key, Object value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        // Tests containsKey rather than null, so a key stored with null returns null, not the
        // default. The cast is unchecked, so a wrong T fails only where the value is used.
        return values.containsKey(key) ? (T) values.get(key) : defaultValue;
    }

    public void merge(ConfigurationSet other) {
        for (Map.Entry<String, Object> entry : other.values.entrySet()) {
            // Existing keys win, even ones holding null. Merging {a: 1} into {a: 2} keeps 2.
            if (!values.containsKey(entry.getKey())) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        if (configuration == null) {
            // The parsed tree follows the same rule: the first one set is kept.
            configuration = other.configuration;
        }
    }
}
