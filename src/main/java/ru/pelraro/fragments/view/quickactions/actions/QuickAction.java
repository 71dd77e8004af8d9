package ru.pelraro.fragments.view.quickactions.actions;

import android.support.annotation.DrawableRes;
import android.view.View;

/**
 * One button of a row's quick actions: its icon and what a tap does.
 */
public class QuickAction {
    @DrawableRes
    private final int iconRes;
    private final View.OnClickListener clickListener;

    /**
     * The listener must not be null: the row's button calls it on every tap, after closing the
     * row.
     */
    public QuickAction(@DrawableRes int iconRes, View.OnClickListener clickListener) {
        this.iconRes = iconRes;
        this.clickListener = clickListener;
    }

    public int getIconRes() {
        return iconRes;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
