package ru.pelraro.fragments.adapter;

/**
 * Told when the rows a banner loader shows have changed or gone.
 */
public interface AdapterItemsListener {
    void onItemsChanged();

    /**
     * BannerLoader sends this when it releases its ad.
     */
    void onItemsRemoved();
}
