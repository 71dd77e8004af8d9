// Stand-in for MailMessageContainer of com.nobu_games.android.view.web (no registry serves it): one vertical
// scroll holding a header view, the message's MailWebView and a footer view; it tells a ScrollRegistry of its
// scrolls, a tap brings the toolbar back.
package com.nobu_games.android.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ru.pelraro.uikit.animation.ToolbarAnimator;

public class MailMessageContainer extends ScrollView {

    public interface ClickListener {
        void onClicked();
    }

    private final FrameLayout mHeader;
    private final MailWebView mWebView;
    private final FrameLayout mFooter;
    private ScrollRegistry mScrollListener;
    private ClickListener mClickListener;
    private ToolbarAnimator mToolbarAnimator;
    private int mContentHeight;

    public MailMessageContainer(Context context) {
        this(context, null);
    }

    public MailMessageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        mHeader = new FrameLayout(context);
        mWebView = new MailWebView(context);
        mWebView.setId(View.generateViewId());
        mFooter = new FrameLayout(context);
        column.addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(mFooter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(column, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public MailWebView getWebView() {
        return mWebView;
    }

    public void setHeader(View header) {
        replace(mHeader, header);
    }

    public void setFooter(View footer) {
        replace(mFooter, footer);
    }

    private static void replace(FrameLayout slot, View view) {
        slot.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            slot.addView(view);
        }
    }

    public void setScrollListener(ScrollRegistry scrollListener) {
        mScrollListener = scrollListener;
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setToolbarAnimator(ToolbarAnimator toolbarAnimator) {
        mToolbarAnimator = toolbarAnimator;
    }

    public void setNeedDrawBody(boolean needDrawBody) {
        mWebView.setWillNotDraw(!needDrawBody);
    }

    public int getContentHeight() {
        return mContentHeight;
    }

    /**
     * The body's height as the page reports it, in pixels; the web view is sized to it.
     */
    public void setContentHeight(int contentHeight) {
        mContentHeight = contentHeight;
        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
        params.height = contentHeight;
        mWebView.setLayoutParams(params);
    }

    public int getScrollContainerY() {
        return getScrollY();
    }

    public int getMaxScrollContainerY() {
        return Math.max(0, getChildAt(0).getHeight() - getHeight());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScrolled(this, l - oldl, t - oldt);
        }
        if (t == 0 && mToolbarAnimator != null) {
            mToolbarAnimator.show(true, false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mClickListener != null
                && ev.getEventTime() - ev.getDownTime() < android.view.ViewConfiguration.getTapTimeout()) {
            mClickListener.onClicked();
        }
        return super.onInterceptTouchEvent(ev);
    }
}
