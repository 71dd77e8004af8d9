package ru.pelraro.config;

/**
 * A configuration load that ended without a configuration.
 */
public class LoadConfigurationException extends Exception {

    public LoadConfigurationException() {
        // The message is fixed and no cause is attached.
        super("Configuration was not loaded");
    }
}
