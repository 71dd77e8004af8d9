package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that marks the current choice of a list: highlighted, it is shown selected.
 */
public class HighlightedTextView extends TextView {

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlighted(boolean highlighted) {
        // Highlight is the selected state, so drawables and colors keyed to state_selected show
        // it.
        setSelected(highlighted);
    }
}
