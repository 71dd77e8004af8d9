package ru.pelraro.mailbox.content;

import java.util.List;

import ru.pelraro.auth.LoginSuggestFragment;

/**
 * The login suggestions the configuration allows: whether the device's accounts are asked, of which types and domains.
 */
public class LoginSuggestSettingsImpl implements LoginSuggestFragment.LoginSuggestSettings {

    /**
     * Nothing is cached: every call asks the configuration anew.
     */
    private final Configuration configuration;

    public LoginSuggestSettingsImpl(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public boolean isAccountManagerEnabled() {
        return configuration.isAccountManagerEnabled();
    }

    @Override
    public List<String> getAccountTypes() {
        return configuration.getAccountManagerTypesForSignInSuggests();
    }

    @Override
    public List<String> getDomains() {
        return configuration.getDomainsForSignInSuggests();
    }
}
