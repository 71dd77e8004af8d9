package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * The script bridge a mail body calls when one of its forms is submitted; it tells the listener on the main thread.
 */
public class SubmitHandlerJsBridge {

    private final WebViewContentListener mListener;
    private final Handler mHandler;

    public SubmitHandlerJsBridge(WebViewContentListener listener, Context context) {
        mListener = listener;
        // The main looper is taken from the context, so the listener always runs on the main
        // thread.
        mHandler = new Handler(context.getMainLooper());
    }

    @JavascriptInterface
    public void onSubmit() {
        // Script bridge calls arrive off the main thread, so the listener's call is posted to the
        // main looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onSubmitClick();
            }
        });
    }
}
