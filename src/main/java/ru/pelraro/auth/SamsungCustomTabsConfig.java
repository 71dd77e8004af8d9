package ru.pelraro.auth;

/**
 * Tells the oldest Samsung browser version whose custom tabs sign-in may use.
 */
public interface SamsungCustomTabsConfig {

    /**
     * A version string; each caller decides how to compare it.
     */
    String getMinSupportedSamsungCustomTabsVersion();
}
