package ru.pelraro.utils;

import android.content.Context;

/**
 * Sizes of the list's rows: density-independent pixels to pixels.
 */
public class MassOperationItem {

    public static int dpToPx(float dp, Context context) {
        // Rounded to the nearest pixel: 10 dp at density 1.5 is 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
