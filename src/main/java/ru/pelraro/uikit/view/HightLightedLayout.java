package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row layout that marks the current choice of a list: highlighted, it is shown selected.
 */
public class HightLightedLayout extends LinearLayout {

    public HightLightedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlighted(boolean highlighted) {
        // Uses the selected state; a LinearLayout also hands the selected state down to its
        // children.
        setSelected(highlighted);
    }
}
