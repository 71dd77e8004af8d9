package ru.pelraro.fragments.adapter;

/**
 * Told when a row of the list is tapped; T is the row's holder.
 */
public interface BannerSource<T> {
    /**
     * Gets the tapped row's holder rather than its position.
     */
    void onItemClick(T holder);
}
