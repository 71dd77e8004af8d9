package ru.pelraro.fragments.adapter;

/**
 * Puts one part of a loaded ad (its look or its data) into a banner row.
 */
public interface HolderBinder {
    /**
     * Called once for each matching class, in the registry's order.
     */
    void bind(BannersAdapter.NativeAdHolder holder);
}
