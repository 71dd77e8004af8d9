/*
 * An image view that keeps a checked flag and pushes it into its image's drawable state. A
 * state-list image set on it therefore switches between its checked and unchecked pictures.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An ImageView with a checked state that its image shows (state_checked).
 */
public class CheckableImageView extends ImageView implements Checkable {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean mChecked;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value does nothing. Otherwise the image state becomes state_checked or
        // empty, and merging keeps the view's own states, such as pressed, alongside it.
        if (mChecked != checked) {
            mChecked = checked;
            setImageState(checked ? CHECKED_STATE : new int[0], true);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
