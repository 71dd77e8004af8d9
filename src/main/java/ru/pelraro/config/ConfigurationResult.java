/*
 * Collects type-tagged configuration data in the order it was added; the command groups fill it
 * and mergeConfigurations sorts it.
 */
package ru.pelraro.config;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.dto.ConfigurationData;
import ru.pelraro.config.dto.ConfigurationType;

public class ConfigurationResult {
    /**
     * Package-visible and returned directly, so mergeConfigurations reorders this same list.
     */
    List<Pair<ConfigurationType, ConfigurationData>> configurations = new ArrayList<>();

    public List<Pair<ConfigurationType, ConfigurationData>> getConfigurations() {
        return configurations;
    }

    public void addConfiguration(ConfigurationType type, ConfigurationData configuration) {
        configurations.add(new Pair<>(type, configuration));
    }
}
