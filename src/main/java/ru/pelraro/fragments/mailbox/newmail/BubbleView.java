package ru.pelraro.fragments.mailbox.newmail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One address shown as a bubble (avatar and name); its type picks the level of its background.
 */
public class BubbleView extends LinearLayout {

    public BubbleView(Context context) {
        super(context);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBubbleType(int type) {
        Drawable background = getBackground();
        // Without a background the type is ignored.
        if (background != null) {
            // The level picks the drawable state, as in a level-list.
            background.setLevel(type);
        }
    }
}
