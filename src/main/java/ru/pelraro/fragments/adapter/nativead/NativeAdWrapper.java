package ru.pelraro.fragments.adapter.nativead;

import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.adapter.BannersAdapter;

/**
 * A loaded Google native ad of either kind, with the assets the banner rows show.
 */
public abstract class NativeAdWrapper {

    public abstract CharSequence getTitle();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract Uri getIcon();

    public abstract List<NativeAd.Image> getImages();

    /**
     * The Google ad view of the row that shows this kind of ad.
     */
    public abstract ViewGroup getRootContainer(BannersAdapter.NativeAdHolder holder);

    /**
     * Hands the ad to its Google view in the row and shows that view.
     */
    public abstract void bind(BannersAdapter.NativeAdHolder holder);

    /**
     * One line per asset. Missing text or icon prints as "null", and a missing image list prints
     * as "[]".
     */
    public String describe() {
        List<String> urls = new ArrayList<>();
        if (getImages() != null) {
            for (NativeAd.Image image : getImages()) {
                urls.add(String.valueOf(image.getUri()));
            }
        }
        return "title: " + getTitle() + "\nbody: " + getBody() + "\ncta: " + getCallToAction() + "\nicon: " + getIcon()
                + "\nimages: " + urls;
    }

    /**
     * Tolerates an ad without this image, giving a null Uri.
     */
    static Uri uriOf(NativeAd.Image image) {
        return image == null ? null : image.getUri();
    }
}
