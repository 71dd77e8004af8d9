package ru.pelraro.fragments.adapter;

import ru.pelraro.fragments.adapter.nativead.NativeAdWrapper;

/**
 * Puts a loaded Google ad's title, text and button title into a banner row.
 */
public class NativeAdDataBinder implements HolderBinder {
    private final NativeAdWrapper ad;

    private NativeAdDataBinder(NativeAdWrapper ad) {
        this.ad = ad;
    }

    public static NativeAdDataBinder create(NativeAdWrapper ad) {
        return new NativeAdDataBinder(ad);
    }

    @Override
    public void bind(BannersAdapter.NativeAdHolder holder) {
        holder.subjectView.setText(ad.getTitle());
        holder.snippetView.setText(ad.getBody());
        holder.installButton.setText(ad.getCallToAction());
    }
}
