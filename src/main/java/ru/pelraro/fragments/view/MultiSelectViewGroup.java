/*
 * Watches touches over a child list without taking them until a long press lands on an item of the
 * callback's target. From then on it intercepts the gesture and, on each move, applies one mode to
 * the item under the finger. The mode is fixed at the long press: select if the pressed item was
 * unselected, deselect otherwise, so dragging over mixed items makes them all match. The drag ends
 * on up or cancel. Item lookup and selection state both come from the SelectionCallback.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame around a list in which a long press on an item and a drag select the items passed over, or deselect
 * them when the pressed item was selected. Without a selection callback it only passes touches on.
 */
public class MultiSelectViewGroup extends FrameLayout {

    /**
     * Null turns everything off: onInterceptTouchEvent checks it before the gesture detector,
     * which is the only path into findItem and apply.
     */
    private SelectionCallback<?> selectionCallback;
    private final GestureDetector gestureDetector;
    /**
     * True from a long press on an item until the next up or cancel; while true, this view
     * consumes every touch it receives.
     */
    private boolean dragging;
    /**
     * The mode chosen at the long press: true selects the items passed over, false deselects them.
     */
    private boolean selecting;

    public MultiSelectViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View item = findItem(e);
                if (item != null) {
                    selecting = !selectionCallback.isSelected(selectionCallback.getIdForView(item));
                    dragging = true;
                    // Stops ancestors, such as a scrolling parent, from taking over the gesture
                    // while the finger drags across items.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The pressed item changes at once, before any move event arrives.
                    apply(item);
                }
            }
        });
    }

    public void setSelectionCallback(SelectionCallback<?> selectionCallback) {
        this.selectionCallback = selectionCallback;
        // Resetting dragging drops any drag in progress, so a new callback never receives moves
        // that belong to a gesture started under the old one.
        dragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (selectionCallback == null) {
            return false;
        }
        // The detector sees every intercepted event so it can time the long press; its onLongPress
        // sets dragging during one of these calls.
        gestureDetector.onTouchEvent(ev);
        if (!dragging) {
            return false;
        }
        // the event that starts the interception reaches only this method; the item gets a cancel, not a click
        onTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            View item = findItem(event);
            if (item != null) {
                apply(item);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }

    private void apply(View item) {
        long id = selectionCallback.getIdForView(item);
        // Only items whose state differs from the mode are changed, so passing over the same item
        // again in one drag does nothing.
        if (selectionCallback.isSelected(id) != selecting) {
            if (selecting) {
                selectionCallback.select(id);
            } else {
                selectionCallback.deselect(id);
            }
        }
    }

    private View findItem(MotionEvent event) {
        ViewGroup target = selectionCallback.getTarget();
        // Converts this frame's coordinates into the target's content coordinates: subtract the
        // target's offset in its parent, taken to be this frame, then add its scroll. For example,
        // a touch at y=300 with the target's top at 100 and a scroll of 50 gives y=250 against the
        // children's hit rectangles.
        int x = (int) event.getX() - target.getLeft() + target.getScrollX();
        int y = (int) event.getY() - target.getTop() + target.getScrollY();
        Rect bounds = new Rect();
        // Walks children from last to first, so where children overlap, the one drawn on top wins;
        // a point in a gap between items finds nothing and returns null.
        for (int i = target.getChildCount() - 1; i >= 0; i--) {
            View child = target.getChildAt(i);
            child.getHitRect(bounds);
            if (bounds.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Maps the target's item views to ids and keeps their selection.
     */
    public abstract static class SelectionCallback<T extends ViewGroup> {
        private final T target;

        public SelectionCallback(T target) {
            this.target = target;
        }

        public T getTarget() {
            return target;
        }

        protected abstract long getIdForView(View view);

        public abstract void select(long id);

        public abstract void deselect(long id);

        public abstract boolean isSelected(long id);
    }
}
