package ru.pelraro.fragments.adapter.viewbinder;

import android.content.Context;
import android.view.View;

import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.HolderBinder;
import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * A big banner row with a loaded ad: its body is shown and its error text hidden.
 */
public class AdBaseViewBinder implements HolderBinder {

    public static AdBaseViewBinder create(AdvertisingBanner banner, Context context) {
        return new AdBaseViewBinder();
    }

    @Override
    public void bind(BannersAdapter.NativeAdHolder holder) {
        // The holder must be an AdBaseHolder, or the cast throws ClassCastException.
        BannersAdapter.AdBaseHolder adHolder = (BannersAdapter.AdBaseHolder) holder;
        // A row recycled from a failed load has its body shown again and its error text hidden.
        adHolder.getBodyContainer().setVisibility(View.VISIBLE);
        adHolder.getErrorTextView().setVisibility(View.GONE);
    }
}
