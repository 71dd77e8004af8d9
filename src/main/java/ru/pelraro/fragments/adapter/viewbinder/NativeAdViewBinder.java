/*
 * Applies text styles and one shared visibility to a banner row. The setters, each returning this
 * for chaining, fill the fields. bind then applies the title style to the subject view, the body
 * style to the snippet view, and the visibility to both texts and the install button.
 */
package ru.pelraro.fragments.adapter.viewbinder;

import android.content.Context;

import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.HolderBinder;
import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * The look of a banner row's texts: their styles and whether they are shown.
 */
public class NativeAdViewBinder implements HolderBinder {
    /**
     * Passed to setTextAppearance, which resolves the style resources.
     */
    private final Context context;
    /**
     * A style resource id for the subject text, 0 until setTitleStyle is called.
     */
    private int titleStyle;
    /**
     * A style resource id for the snippet text, 0 until setBodyStyle is called.
     */
    private int bodyStyle;
    /**
     * Starts at 0, which is View.VISIBLE, so the texts and button are shown unless the value is
     * set.
     */
    private int visibility;

    private NativeAdViewBinder(Context context) {
        this.context = context;
    }

    public static NativeAdViewBinder create(AdvertisingBanner banner, Context context) {
        return new NativeAdViewBinder(context);
    }

    public NativeAdViewBinder setTitleStyle(int titleStyle) {
        this.titleStyle = titleStyle;
        return this;
    }

    public NativeAdViewBinder setBodyStyle(int bodyStyle) {
        this.bodyStyle = bodyStyle;
        return this;
    }

    public NativeAdViewBinder setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    @Override
    public void bind(BannersAdapter.NativeAdHolder holder) {
        holder.subjectView.setTextAppearance(context, titleStyle);
        holder.snippetView.setTextAppearance(context, bodyStyle);
        // The one visibility value covers the subject, the snippet and the install button
        // together; they cannot be shown or hidden apart here.
        holder.subjectView.setVisibility(visibility);
        holder.snippetView.setVisibility(visibility);
        holder.installButton.setVisibility(visibility);
    }
}
