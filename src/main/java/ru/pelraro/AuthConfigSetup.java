/*
 * Initialises the global AuthConfig with default auth options wrapped in AuthOptionsWrapper and a
 * configurable provider built from the application context.
 */
package ru.pelraro;

import ru.pelraro.auth.AuthConfig;
import ru.pelraro.auth.AuthOptionsWrapper;
import ru.pelraro.auth.DefaultAuthOptions;
import ru.pelraro.mailbox.content.ConfigurableAuthConfigProvider;

class AuthConfigSetup implements MailApplication.Initializer {

    @Override
    public void init(MailApplication app) {
        AuthConfig.init(new AuthOptionsWrapper(new DefaultAuthOptions()),
                new ConfigurableAuthConfigProvider(app.getApplicationContext()));
    }
}
