/*
 * Each setter stores one piece of status and calls update, which slides the shown fraction between
 * 0 and 1 over 200 ms and reports each frame to the listener. getItemOffsets moves the row at
 * adapter position 0 down by the strip height times that fraction. onDraw paints the strip in the
 * gap this leaves. getStatusText picks the text, and update applies the same conditions, so the
 * strip is open exactly when there is text.
 */
package ru.pelraro.fragments.mailbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.my.mail.R;

/**
 * Draws a status strip above the first row of a mail list: the load error, the mailbox activation, or the count
 * of unread mails where the list kind shows it. The strip slides in and out; every frame is reported to the
 * animation listener, which redraws the list.
 */
public class MailsItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Told on every frame of the strip's animation.
     */
    public interface AnimationUpdateListener {
        void onAnimationUpdate();
    }

    /**
     * Resource ids are never 0, so 0 here means no error.
     */
    private static final int NO_TEXT = 0;

    private final boolean showCounter;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AnimationUpdateListener listener;
    private ValueAnimator animator;
    /**
     * The fraction of the strip height now open, from 0 to 1. The animator writes it, and the
     * offsets and drawing read it.
     */
    private float shown;
    private int errorText = NO_TEXT;
    private boolean activationInProgress;
    private long counter;

    protected MailsItemDecoration(boolean showCounter) {
        this.showCounter = showCounter;
        text.setColor(0xFFFFFFFF);
    }

    public void setAnimationUpdateListener(AnimationUpdateListener listener) {
        this.listener = listener;
    }

    public void setActivationInProgress(boolean activationInProgress) {
        this.activationInProgress = activationInProgress;
        update();
    }

    public void showError() {
        errorText = R.string.mail_list_load_failed;
        update();
    }

    public void showNoNetworkError() {
        errorText = R.string.mail_list_no_network;
        update();
    }

    public void hideError() {
        errorText = NO_TEXT;
        update();
    }

    public void setCounter(long counter) {
        this.counter = counter;
        update();
    }

    /**
     * The strip's text, or null when there is nothing to show.
     */
    public String getStatusText(Context context) {
        // An error wins over activation, and activation wins over the counter.
        if (errorText != NO_TEXT) {
            return context.getString(errorText);
        } else if (activationInProgress) {
            return context.getString(R.string.mail_list_activation);
        } else if (showCounter && counter > 0) {
            // The count is cast to int only to choose the plural form; the long itself is the
            // format argument.
            return context.getResources().getQuantityString(R.plurals.mail_list_unread, (int) counter, counter);
        }
        return null;
    }

    private void update() {
        float target = errorText != NO_TEXT || activationInProgress || (showCounter && counter > 0) ? 1f : 0f;
        // A running slide is cancelled and the new one starts from the current fraction, so a
        // reversal at 0.4 animates from 0.4 back to 0.
        if (animator != null) {
            animator.cancel();
        }
        // Visibility is unchanged, but the text may differ (counter 3 to 4), so the list is still
        // asked to redraw.
        if (target == shown) {
            notifyListener();
            return;
        }
        animator = ValueAnimator.ofFloat(shown, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shown = (Float) animation.getAnimatedValue();
                notifyListener();
            }
        });
        animator.start();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onAnimationUpdate();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the first adapter row gets the gap; the other rows keep their offsets.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = Math.round(getStripHeight(parent.getContext()) * shown);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        String status = getStatusText(parent.getContext());
        View first = parent.getChildCount() > 0 ? parent.getChildAt(0) : null;
        // Nothing is drawn when the list is scrolled so that its first child is not adapter row 0,
        // since the gap is not on screen then.
        if (status == null || shown == 0 || first == null || parent.getChildAdapterPosition(first) != 0) {
            return;
        }
        int stripHeight = getStripHeight(parent.getContext());
        background.setColor(parent.getContext().getResources().getColor(R.color.mail_list_status));
        // A 48 px strip gives 19.2 px text.
        text.setTextSize(stripHeight / 2.5f);
        // The strip ends at the first row's drawn top, translation included, and grows upward: a
        // 48 px strip at 0.5 is 24 px tall.
        float bottom = first.getTop() + first.getTranslationY();
        float top = bottom - stripHeight * shown;
        c.drawRect(0, top, parent.getWidth(), bottom, background);
        // The text starts half a strip in from the left, and its baseline sits (48 − 19.2) / 2 =
        // 14.4 px above the bottom.
        c.drawText(status, stripHeight / 2f, bottom - (stripHeight - text.getTextSize()) / 2f, text);
    }

    private static int getStripHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.mail_list_status_height);
    }

    /**
     * Stops the animation and forgets the listener of a list that is closed.
     */
    public void release() {
        if (animator != null) {
            animator.cancel();
        }
        // Without a listener, a later update redraws nothing.
        listener = null;
    }
}
