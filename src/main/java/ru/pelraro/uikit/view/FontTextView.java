package ru.pelraro.uikit.view;

import android.content.Context;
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

    public void setTouchHighlightEnabled(boolean enabled) {
        touchHighlightEnabled = enabled;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(touchHighlightEnabled && isPressed() ? 0.5f : 1f);
    }
}
