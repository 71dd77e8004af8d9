/*
 * Builds design-library snackbars from SnackbarParams in one container view, behind an attached
 * flag that the screen toggles from its lifecycle. show adds the action, width and callback only
 * when the params set them. It remembers the snackbar so that detaching can dismiss it.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.pelraro.fragments.mailbox.SnackbarParams;

/**
 * Shows a screen's snackbars in its container while the screen is attached; a new one replaces the one shown,
 * and detaching takes the shown one away.
 */
public class SnackbarUpdater {

    private final ViewGroup mContainer;
    private final Context mContext;
    /**
     * False until onAttachSnackBar, so nothing shows before the screen attaches.
     */
    private boolean mAttached;
    private Snackbar mShown;

    public SnackbarUpdater(ViewGroup container, LayoutInflater inflater, Context context) {
        mContainer = container;
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void onAttachSnackBar() {
        mAttached = true;
    }

    public void onDetachSnackBar() {
        mAttached = false;
        if (mShown != null) {
            mShown.dismiss();
            mShown = null;
        }
    }

    public void show(SnackbarParams params) {
        // Requests made while detached are dropped, not queued.
        if (!mAttached || mContainer == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(mContainer, params.getMessage(), params.getDuration());
        if (params.getActionText() != null) {
            snackbar.setAction(params.getActionText(), params.getActionListener());
        }
        // A width of zero or less keeps the snackbar's own layout width.
        if (params.getWidth() > 0) {
            snackbar.getView().getLayoutParams().width = params.getWidth();
        }
        if (params.getCallback() != null) {
            // The wrapper is added only when the params hold a callback at show time, which is why
            // its methods call it without a null check.
            snackbar.addCallback(new SnackbarHostCallback(params));
        }
        // Only the latest snackbar is kept; an earlier one still on screen is left to the design
        // library, which shows one snackbar at a time.
        mShown = snackbar;
        snackbar.show();
    }

    private static class SnackbarHostCallback extends Snackbar.Callback {
        private final SnackbarParams mParams;

        SnackbarHostCallback(SnackbarParams params) {
            mParams = params;
        }

        @Override
        public void onShown(Snackbar snackbar) {
            mParams.getCallback().onShown();
        }

        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            mParams.getCallback().onDismissed();
        }
    }
}
