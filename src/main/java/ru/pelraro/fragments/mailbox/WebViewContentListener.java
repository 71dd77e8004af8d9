package ru.pelraro.fragments.mailbox;

/**
 * Told when a form in the shown mail body is submitted.
 */
public interface WebViewContentListener {
    /**
     * SubmitHandlerJsBridge calls this on the main thread.
     */
    void onSubmitClick();
}
