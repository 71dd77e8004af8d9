package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * What the ad server gives for one place of the app; T is what the content is made of.
 */
public abstract class AdvertisingContent<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each subclass names the one place of the app its content is for.
     */
    public abstract Advertising.Location getLocation();
}
