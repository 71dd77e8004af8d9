package ru.pelraro.config.dto;

import ru.pelraro.mailapp.ConfigurationSet;

/**
 * One configuration as loaded from a file, the assets or the server: its mapped values; its string
 * form is its JSON text.
 */
public interface ConfigurationData {

    /**
     * Only the mapped values; the JSON text to write back comes from toString.
     */
    ConfigurationSet getConfigurationSet();
}
