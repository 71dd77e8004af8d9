/*
 * Supplies a login-suggest fragment with settings built from the app configuration and keeps them
 * current. createLoginSuggestSettings subscribes a callback to configuration updates on the
 * main-thread executor and returns settings built from the current configuration. Each update then
 * replaces the settings, and onDetach unregisters the callback.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginSuggestFragment;
import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.mailbox.cmd.MainThreadExecutors;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.LoginSuggestSettingsImpl;
import ru.pelraro.utils.Locator;

public class AccountLoginSuggestFragment extends LoginSuggestFragment {

    /**
     * Kept in a field so that the callback registered in createLoginSuggestSettings is the same
     * one unregistered in onDetach.
     */
    private final ConfigurationCallback configListener = new ConfigurationCallback() {
        @Override
        public void onConfigurationUpdated(Configuration configuration) {
            AccountLoginSuggestFragment.this.setLoginSuggestSettings(new LoginSuggestSettingsImpl(configuration));
        }
    };

    @Override
    protected Authenticator.Type getAuthenticatorType(String s) {
        // The second argument is passed as null, and the third comes from the current
        // configuration's suppressed-OAuth flag for new logins.
        return Authenticator.resolveType(s, null,
                ConfigurationHolder.from(getContext()).getConfiguration().getNewLoginSuppressedOauth());
    }

    @Override
    public LoginSuggestSettings createLoginSuggestSettings() {
        ConfigurationHolder holder = Locator.from(getContext()).locate(ConfigurationHolder.class);
        holder.getConfigurationCommand().observe(MainThreadExecutors.getMainThreadExecutor(), configListener);
        return new LoginSuggestSettingsImpl(holder.getConfiguration());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        configListener.unregister();
    }
}
