package ru.pelraro.fragments.adapter;

import android.os.Bundle;

/**
 * Loads and shows the ad of one banner of the list in the rows bound to it.
 */
public interface BannerController {
    /**
     * The loaded ad, or null before it is loaded.
     */
    Object getContent();

    boolean isLoaded();

    /**
     * What the debug screen shows about the loaded ad.
     */
    Bundle getExtras();

    void setEnabled(boolean enabled);

    /**
     * The banner of the controller is then shown in the row.
     */
    void bindHolder(BannersAdapter.BannerHolder holder);

    void unbindHolder(BannersAdapter.BannerHolder holder);

    /**
     * Binds the rows already bound again, after the ad changed.
     */
    void bindAll();

    void refresh();

    void release();
}
