/*
 * Wraps one list row: the content view sits at index 0 and an end-aligned button strip sits at
 * index 1, hidden until used. Opening asks the adapter for this position's actions, builds one
 * image button per action, measures the strip and shifts the content left by its width to uncover
 * it. Closing empties the strip and shifts the content back. The actions object doubles as the
 * open flag. Open and close report to it, so the adapter can track which row is open. Until bind
 * supplies an adapter, open does nothing.
 */
package ru.pelraro.fragments.view.quickactions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.pelraro.fragments.view.quickactions.actions.QuickAction;

/**
 * A list row that holds its content and, under it on the right, the row's quick action buttons; a fling to the
 * left slides the content aside and shows them, a fling to the right or a tap on an action hides them again.
 */
public class QuickActionView extends FrameLayout {
    private final LinearLayout actionsView;
    private final GestureDetector gestureDetector;
    private QuickActionsAdapter adapter;
    private int position;
    /**
     * Non-null exactly while the buttons are shown; isOpened reads only this field.
     */
    private QuickActions actions;

    public QuickActionView(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        actionsView = new LinearLayout(context);
        actionsView.setVisibility(GONE);
        // The strip hugs the end edge and fills the row's height; it starts gone, so a fresh row
        // shows only its content.
        addView(actionsView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are mostly vertical are ignored so the list can still scroll; for
                // example, x velocity -800 with y velocity 1200 is not handled.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A negative x velocity means a leftward fling, which opens the row; a rightward
                // one closes it.
                if (velocityX < 0) {
                    open();
                } else {
                    close();
                }
                return true;
            }
        });
    }

    /**
     * The row content goes under the action buttons in drawing order, so it covers them until moved aside.
     */
    public void setContentView(View contentView) {
        addView(contentView, 0);
    }

    public View getContentView() {
        return getChildAt(0);
    }

    void bind(QuickActionsAdapter adapter, int position, boolean opened) {
        this.adapter = adapter;
        this.position = position;
        // A recycled row may still show another position's buttons, so it is reset first. It uses
        // hideActions rather than close, so rebinding reports no close to the adapter's listener.
        hideActions();
        if (opened) {
            open();
        }
    }

    public boolean isOpened() {
        return actions != null;
    }

    public void open() {
        if (isOpened() || adapter == null) {
            return;
        }
        // A new state listener is made on each open, tied to this position's item key at that
        // moment.
        actions = adapter.createQuickActions(position, adapter.createStateListener(position));
        for (int i = 0; i < actions.getCount(); i++) {
            final QuickAction action = actions.getAction(i);
            ImageView button = new ImageView(getContext());
            button.setImageResource(action.getIconRes());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row closes before the action runs, so the action already sees it closed.
                    close();
                    action.getClickListener().onClick(v);
                }
            });
            actionsView.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        actionsView.setVisibility(VISIBLE);
        // Measured without constraints because the strip may not have been laid out yet. Its
        // natural width is the slide distance: three buttons 48 pixels wide shift the content by
        // -144.
        actionsView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        getContentView().setTranslationX(-actionsView.getMeasuredWidth());
        actions.onOpened();
    }

    public void close() {
        // Kept before hideActions clears the field, so onClosed still reaches the actions that
        // were shown; closing a closed row reports nothing.
        QuickActions shown = actions;
        hideActions();
        if (shown != null) {
            shown.onClosed();
        }
    }

    private void hideActions() {
        actions = null;
        actionsView.removeAllViews();
        actionsView.setVisibility(GONE);
        // Covers the case where no content view has been added yet; then index 0 would be the
        // strip itself.
        if (getChildCount() > 1) {
            getContentView().setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Feeding the detector during interception lets a horizontal fling be caught even when a
        // child button handles the touches; once onFling returns true, the gesture is taken from
        // the child.
        return gestureDetector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
