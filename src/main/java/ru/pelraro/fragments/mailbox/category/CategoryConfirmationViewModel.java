/*
 * Read-only content of the category confirmation dialog: three texts, an icon drawable and a color
 * resource; it is Serializable.
 */
package ru.pelraro.fragments.mailbox.category;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import java.io.Serializable;

public interface CategoryConfirmationViewModel extends Serializable{
    String getMainText();
    String getConfirmationText();
    String getButtonText();
    @DrawableRes
    int getDrawableResId();
    @ColorRes
    int getColorRes();
}
