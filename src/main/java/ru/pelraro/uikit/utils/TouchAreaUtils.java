package ru.pelraro.uikit.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Makes a small view easier to tap.
 */
public final class TouchAreaUtils {

    private TouchAreaUtils() {
    }

    /**
     * Once the view is laid out, its parent passes on to it the touches up to {@code extra} pixels past its bounds.
     */
    public static void expandTouchArea(final View view, final int extra) {
        // Posted so the hit rect is read after layout, not as an empty rect.
        view.post(new Runnable() {
            @Override
            public void run() {
                // A parent holds a single delegate, so a later call on a sibling replaces this
                // one.
                if (view.getParent() instanceof View) {
                    Rect area = new Rect();
                    view.getHitRect(area);
                    // A negative inset grows the rect: 10 extra turns a 40×40 view into a 60×60
                    // area.
                    area.inset(-extra, -extra);
                    ((View) view.getParent()).setTouchDelegate(new TouchDelegate(area, view));
                }
            }
        });
    }
}
