package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves one kind of access error for a host: it keeps the callbacks waiting for the resolution and, once the
 * host has resolved it (or given up), lets them try again (or cancels them).
 */
public abstract class AccessProcessor<H> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so after deserialization the host is null until setHost is called, and
     * isStateGoodEnoughForProblemResolve reports false.
     */
    private transient H mHost;
    /**
     * Serialized with the processor, so serializing fails if a stored callback is not
     * Serializable.
     */
    private final List<AccessCallBack> mCallbacks = new ArrayList<>();

    public void setHost(H host) {
        mHost = host;
    }

    public H getHost() {
        return mHost;
    }

    protected void addAccessCallback(AccessCallBack callback) {
        mCallbacks.add(callback);
    }

    /**
     * Whether the host can resolve the error now.
     */
    protected boolean isStateGoodEnoughForProblemResolve() {
        return mHost != null;
    }

    protected void retryAccess() {
        for (AccessCallBack callback : takeCallbacks()) {
            callback.onAccessed();
        }
    }

    protected void cancelAccess() {
        for (AccessCallBack callback : takeCallbacks()) {
            callback.onCancelled();
        }
    }

    public void clear() {
        mCallbacks.clear();
    }

    private List<AccessCallBack> takeCallbacks() {
        // Copied and cleared before any callback runs, so a callback that adds itself again waits
        // for the next resolution.
        List<AccessCallBack> callbacks = new ArrayList<>(mCallbacks);
        mCallbacks.clear();
        return callbacks;
    }
}
