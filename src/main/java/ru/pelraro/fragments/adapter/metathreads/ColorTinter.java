package ru.pelraro.fragments.adapter.metathreads;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Tints a (mutated) drawable in one colour.
 */
public class ColorTinter {

    public static void tint(Drawable drawable, int color) {
        // DrawableCompat tints the drawable in place, so a drawable shared with other views must
        // be mutated first.
        DrawableCompat.setTint(drawable, color);
    }
}
