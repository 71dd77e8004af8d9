// Stand-in for the mail web view of com.nobu_games.android.view.web (no registry serves it): Android's WebView
// that tells its listeners when a text selection action mode starts and ends.
package com.nobu_games.android.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class MailWebView extends WebView {

    public interface ActionModeListener {
        void onActionModeStarted();

        void onActionModeFinished();
    }

    private final List<ActionModeListener> mListeners = new ArrayList<>();
    private ActionMode mActionMode;

    public MailWebView(Context context) {
        super(context);
    }

    public MailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addActionModeListener(ActionModeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        final ActionMode.Callback wrapped = callback;
        mActionMode = super.startActionMode(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
                return wrapped.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
                return wrapped.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
                return wrapped.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                wrapped.onDestroyActionMode(mode);
                mActionMode = null;
                for (ActionModeListener listener : new ArrayList<>(mListeners)) {
                    listener.onActionModeFinished();
                }
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, android.graphics.Rect outRect) {
                if (wrapped instanceof ActionMode.Callback2) {
                    ((ActionMode.Callback2) wrapped).onGetContentRect(mode, view, outRect);
                } else {
                    super.onGetContentRect(mode, view, outRect);
                }
            }
        }, type);
        if (mActionMode != null) {
            for (ActionModeListener listener : new ArrayList<>(mListeners)) {
                listener.onActionModeStarted();
            }
        }
        return mActionMode;
    }

    public void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }
}
