/*
 * Declares the last-visible-position callback and a nested listener for more-items and refresh
 * requests.
 */
package ru.pelraro.fragments.adapter;

public interface ScrollPositionListener {

    void onLastVisiblePosition(int lastVisiblePosition);

    interface LoadMoreListener {
        void onMoreItemsRequired();

        void onRefreshRequired();
    }
}
