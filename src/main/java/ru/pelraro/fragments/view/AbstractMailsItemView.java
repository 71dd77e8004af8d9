/*
 * Draws a divider over the row after its children are drawn. The divider is a full-width
 * rectangle, as tall as the divider_primary dimension, placed at the top or bottom edge according
 * to the alignment, which defaults to bottom.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.my.mail.R;

/**
 * A row of the mail list: its views one under another and a divider line along its bottom or top edge.
 */
public abstract class AbstractMailsItemView extends LinearLayout {

    public enum DividerAlignment {
        TOP, BOTTOM
    }

    private final Paint dividerPaint = new Paint();
    private final int dividerHeight;
    private DividerAlignment dividerAlignment = DividerAlignment.BOTTOM;

    public AbstractMailsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint.setColor(getResources().getColor(R.color.divider_primary));
        dividerHeight = getResources().getDimensionPixelSize(R.dimen.divider_primary);
        setWillNotDraw(false);
    }

    public void setDividerAlignment(DividerAlignment dividerAlignment) {
        this.dividerAlignment = dividerAlignment;
        // Redraws so the divider moves to its new edge at once.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so the divider lies on top of them.
        super.dispatchDraw(canvas);
        // For example, with a height of 72 and a divider of 1 pixel, BOTTOM fills from 71 to 72
        // and TOP fills from 0 to 1.
        int top = dividerAlignment == DividerAlignment.TOP ? 0 : getHeight() - dividerHeight;
        canvas.drawRect(0, top, getWidth(), top + dividerHeight, dividerPaint);
    }
}
