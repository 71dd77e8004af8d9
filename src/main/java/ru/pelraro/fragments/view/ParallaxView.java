package ru.pelraro.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of a parallax banner, whose image moves slower than the list around it.
 */
public class ParallaxView extends FrameLayout {

    public ParallaxView(Context context, AttributeSet attrs) {
        // Adds nothing to FrameLayout's layout or drawing.
        super(context, attrs);
    }
}
