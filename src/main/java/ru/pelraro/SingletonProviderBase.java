package ru.pelraro;

/**
 * A provider whose object is made once, at start, and serves the whole process.
 */
public abstract class SingletonProviderBase extends ServiceProviderBase {

    /**
     * The key class goes to the base provider unchanged.
     */
    protected SingletonProviderBase(Class<?> key) {
        super(key);
    }
}
