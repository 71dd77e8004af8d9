/*
 * Sets the visibility of a banner row's label to the value chosen when the binder was built.
 */
package ru.pelraro.fragments.adapter.viewbinder;

import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.HolderBinder;
import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * Whether a banner row shows its own "ad" label.
 */
public class LabelViewBinder implements HolderBinder {
    /**
     * Holds a View visibility constant; it starts at 0, which is View.VISIBLE, so the label is
     * shown unless the value is changed.
     */
    private int visibility;

    public static LabelViewBinder create(AdvertisingBanner banner) {
        return new LabelViewBinder();
    }

    /**
     * Returns this, so the binder can be set up in a chain right after create.
     */
    public LabelViewBinder setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    @Override
    public void bind(BannersAdapter.NativeAdHolder holder) {
        ((BannersAdapter.LabelHolder) holder).labelView.setVisibility(visibility);
    }
}
