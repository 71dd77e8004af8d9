package ru.pelraro.mailbox.cmd.database;

import java.io.Serializable;

import ru.pelraro.mailbox.content.Advertising;

/**
 * Which advertising content is asked for: the place of the app it is for.
 */
public class AdvertisingContentInfo implements Serializable {

    /**
     * Fixed, so that serialized instances still read back after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    private final Advertising.Location mLocation;

    public AdvertisingContentInfo(Advertising.Location location) {
        mLocation = location;
    }

    public Advertising.Location getLocation() {
        return mLocation;
    }
}
