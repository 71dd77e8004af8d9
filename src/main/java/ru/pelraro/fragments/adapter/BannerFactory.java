package ru.pelraro.fragments.adapter;

import android.view.View;

/**
 * Makes the avatar place of a banner row an ad's: the checkbox shows the ad's icon, never a selection.
 */
public class BannerFactory implements HolderBinder {

    @Override
    public void bind(BannersAdapter.NativeAdHolder holder) {
        // Every holder passed here must be a CheckboxHolder, or the cast throws.
        BannersAdapter.CheckboxHolder checkboxHolder = (BannersAdapter.CheckboxHolder) holder;
        // Deselected so the row never shows a mail's checked look.
        checkboxHolder.checkboxView.setSelected(false);
        checkboxHolder.checkboxView.setVisibility(View.VISIBLE);
    }
}
