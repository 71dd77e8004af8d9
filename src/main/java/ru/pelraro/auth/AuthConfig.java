package ru.pelraro.auth;

/**
 * The process-wide sign-in configuration: its options and where the custom tabs limits come from.
 */
public final class AuthConfig {

    /**
     * Volatile, so the values written by init are seen by every thread.
     */
    private static volatile AuthOptionsWrapper options;
    private static volatile SamsungCustomTabsConfig samsungCustomTabsConfig;

    private AuthConfig() {
    }

    /**
     * A later call replaces both values.
     */
    public static void init(AuthOptionsWrapper authOptions, SamsungCustomTabsConfig customTabsConfig) {
        options = authOptions;
        samsungCustomTabsConfig = customTabsConfig;
    }
}
