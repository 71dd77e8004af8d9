/*
 * Returns the minimum supported custom tabs version by looking up the ConfigurationHolder through
 * Locator on every call, so the answer follows whichever configuration is current.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import ru.pelraro.auth.SamsungCustomTabsConfig;
import ru.pelraro.ConfigurationHolder;
import ru.pelraro.utils.Locator;

public class ConfigurableAuthConfigProvider implements SamsungCustomTabsConfig {

    private final Context mContext;

    public ConfigurableAuthConfigProvider(Context context) {
        mContext = context;
    }

    @Override
    public String getMinSupportedSamsungCustomTabsVersion() {
        return Locator.from(mContext).locate(ConfigurationHolder.class).getConfiguration().
                getMinSupportedSBrowserVersion();
    }
}
