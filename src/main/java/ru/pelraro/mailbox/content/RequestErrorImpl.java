/*
 * Immutable RequestError that can be built only through its static factories, which fill in
 * default names, types and message resources.
 */
package ru.pelraro.mailbox.content;

import com.my.mail.R;

public class RequestErrorImpl implements RequestError {

    private final int mResId;
    private final String mName;
    private final Type mType;

    private RequestErrorImpl(int resId, String name, Type type) {
        mResId = resId;
        mName = name;
        mType = type;
    }

    public static RequestError errorRetryLimitExceeded() {
        // Named for a retry limit but typed BASE, so it is not treated as ATTEMPTS_EXCEEDED.
        return new RequestErrorImpl(R.string.request_timed_out, "connection_timeout", Type.BASE);
    }

    // the value is kept in place of the resource id
    public static RequestError errorAttemptsExceeded(int retryCount) {
        // Only this factory produces Type.ATTEMPTS_EXCEEDED.
        return new RequestErrorImpl(retryCount, "request_error", Type.ATTEMPTS_EXCEEDED);
    }

    public static RequestError error(int resId, String name) {
        return new RequestErrorImpl(resId, name, Type.BASE);
    }

    /**
     * Same as the two-argument form, with the name "request_error".
     */
    public static RequestError error(int resId) {
        return new RequestErrorImpl(resId, "request_error", Type.BASE);
    }

    public static RequestError error() {
        // Generic fallback that uses the unable-to-complete message.
        return new RequestErrorImpl(R.string.unable_to_complete_request, "request_error", Type.BASE);
    }

    @Override
    public int getResId() {
        return mResId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Type getType() {
        return mType;
    }
}
