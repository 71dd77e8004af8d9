package ru.pelraro.config.dto;

import ru.pelraro.mailapp.ConfigurationSet;

/**
 * A configuration parsed from JSON text, keeping that text to be written back to its file.
 */
public class JsonConfigurationData implements ConfigurationData {

    private final ConfigurationSet configurationSet;
    private final String json;

    public JsonConfigurationData(ConfigurationSet configurationSet, String json) {
        this.configurationSet = configurationSet;
        this.json = json;
    }

    @Override
    public ConfigurationSet getConfigurationSet() {
        return configurationSet;
    }

    @Override
    public String toString() {
        // Returns the text as given to the constructor, not rebuilt from the mapped values.
        return json;
    }
}
