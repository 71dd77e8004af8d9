package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

/**
 * The device's advertising id and tracking choice; with no advertising service in the app there is no id and no
 * tracking.
 */
public class AdvertisingInfo {

    /**
     * The context is not used; every instance gives no id and no tracking.
     */
    public AdvertisingInfo(Context context) {
    }

    public String getAdvertisingId() {
        return null;
    }

    public boolean isAdvertisingTrackingEnabled() {
        return false;
    }
}
