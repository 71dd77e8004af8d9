/*
 * Callback pair for the outcome of a configuration load.
 */
package ru.pelraro.config;

import ru.pelraro.mailbox.content.Configuration;

public interface ConfigurationListener {

    void onLoadFailed();

    void onConfigurationLoaded(Configuration configuration);
}
