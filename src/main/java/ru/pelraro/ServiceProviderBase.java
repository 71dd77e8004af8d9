package ru.pelraro;

/**
 * An initializer that registers what {@link #create(MailApplication)} makes under its key class.
 */
public abstract class ServiceProviderBase implements MailApplication.Initializer {
    private final Class<?> key;

    protected ServiceProviderBase(Class<?> key) {
        this.key = key;
    }

    @Override
    public void init(MailApplication app) {
        // create runs once per init, and whatever it returns is registered under the key class.
        app.getLocator().register(key, create(app));
    }

    public abstract Object create(MailApplication app);
}
