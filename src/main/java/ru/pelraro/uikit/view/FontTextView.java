package ru.pelraro.uikit.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view; with touch highlight on, its text dims while it is pressed.
 */
public class FontTextView extends TextView {

    private boolean touchHighlightEnabled;

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The typeface of a font family (one of {@link Fonts}).
     */
    public static Typeface typefaceOf(String family) {
        return Typeface.create(family, Typeface.NORMAL);
    }

    public void setFont(Typeface typeface) {
        setTypeface(typeface);
    }

    public void setTouchHighlightEnabled(boolean enabled) {
        touchHighlightEnabled = enabled;
        // Re-runs drawableStateChanged at once, so turning highlight off while pressed restores
        // full alpha straight away.
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable state change: pressed text drops to half alpha, and release or
        // highlight off brings it back to 1.
        setAlpha(touchHighlightEnabled && isPressed() ? 0.5f : 1f);
    }
}
