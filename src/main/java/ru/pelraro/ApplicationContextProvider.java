/*
 * A singleton provider that registers an AppContext, built as an AppContextImpl around the
 * application context.
 */
package ru.pelraro;

import ru.pelraro.util.AppContext;
import ru.pelraro.util.AppContextImpl;

class ApplicationContextProvider extends SingletonProviderBase {

    @Override
    public Object create(MailApplication app) {
        return createAppContext(app);
    }

    protected ApplicationContextProvider() {
        super(AppContext.class);
    }

    public AppContext createAppContext(MailApplication app) {
        return new AppContextImpl(app.getApplicationContext());
    }
}
