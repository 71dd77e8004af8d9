package ru.pelraro.fragments.mailbox;

import android.view.View;

/**
 * What a snackbar shows: its message, an action, how long it stays (ms, or one of Snackbar's LENGTH_ values;
 * unset is LENGTH_LONG), how wide it is and whom it tells when shown or gone.
 */
public class SnackbarParams {

    private String mMessage;
    private String mActionText;
    private View.OnClickListener mActionListener;
    private SnackbarHost.Callback mCallback;
    /**
     * Stays 0 when never set, which is Snackbar.LENGTH_LONG.
     */
    private int mDuration;
    /**
     * Stays 0 when never set.
     */
    private int mWidth;

    public SnackbarParams setMessage(String message) {
        mMessage = message;
        return this;
    }

    /**
     * Text and listener are set together; both stay null when no action was set.
     */
    public SnackbarParams setAction(String text, View.OnClickListener listener) {
        mActionText = text;
        mActionListener = listener;
        return this;
    }

    public SnackbarParams setCallback(SnackbarHost.Callback callback) {
        mCallback = callback;
        return this;
    }

    public SnackbarParams setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public SnackbarParams setWidth(int width) {
        mWidth = width;
        return this;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getActionText() {
        return mActionText;
    }

    public View.OnClickListener getActionListener() {
        return mActionListener;
    }

    public SnackbarHost.Callback getCallback() {
        return mCallback;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getWidth() {
        return mWidth;
    }
}
