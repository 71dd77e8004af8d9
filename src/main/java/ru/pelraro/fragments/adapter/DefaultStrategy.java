package ru.pelraro.fragments.adapter;

/**
 * Whether a folder's list shows banners: folders do.
 */
public class DefaultStrategy {
    /**
     * Subclasses override this for folders without banners.
     */
    public boolean showsBanners() {
        return true;
    }
}
