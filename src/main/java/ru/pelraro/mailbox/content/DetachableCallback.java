/*
 * A serializable callback that holds a transient reference to its owner and forwards each
 * DataManager call to a handler the subclass derives from that owner. The owner is set by the
 * constructor or by onAttach and cleared by onDetach. While no owner is held, handle drops the
 * call. Because the field is transient, a deserialized callback has no owner until onAttach
 * supplies one.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

import javax.annotation.CheckForNull;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DetachableCallback")
public abstract class DetachableCallback<T, C> implements Serializable, DataManager.Callback<C>, Detachable<T> {
    private static final transient Log LOG = Log.getLog(DetachableCallback.class);
    private static final long serialVersionUID = 5053442108203105419L;
    private transient T mOwner;

    public DetachableCallback(T owner) {
        mOwner = owner;
    }

    @Override
    public void handle(DataManager.Call<C> task) {
        // With no owner attached, the call is dropped rather than run against a handler.
        if (mOwner != null) {
            C handler = getCallHandler(mOwner);
            task.call(handler);
        }
    }

    @NonNull
    protected abstract C getCallHandler(@NonNull T object);

    @Override
    public void onAttach(T owner) {
        // Attaching to an empty callback or re-attaching the same owner is allowed. Attaching a
        // different owner while one is still held throws, so onDetach must come first.
        if (mOwner == null || mOwner == owner) {
            LOG.d("Set reference to owner " + owner + " for " + this);
        } else {
            throw new IllegalArgumentException(String.format("Previous owner (%s) hasn't been detached from %s! Research why it happens (new owner is %s)",
                    getDebugInfo(mOwner), DetachableCallback.this, getDebugInfo(owner)));
        }
        mOwner = owner;
    }

    @Override
    public void onDetach() {
        LOG.d("Clear refs owner = " + mOwner + " in " + this);
        mOwner = null;
    }

    @Override
    public final boolean isEmpty() {
        // True while detached; DetachableWatcher.addOrThrow rejects callbacks in this state.
        return mOwner == null;
    }

    protected String getDebugInfo(T owner) {
        return String.valueOf(owner);
    }

    /**
     * Use with caution! When owner is detached, getter returns null.
     */
    @CheckForNull
    public @Nullable
    T getOwner() {
        return mOwner;
    }

    public @NonNull
    T getOwnerOrThrow() {
        // Fails at once, with a message naming the method, instead of returning null.
        if (mOwner == null) {
            throw createAccessNullPointerException("getOwnerOrThrow()");
        }
        return mOwner;
    }

    @NonNull
    protected NullPointerException createAccessNullPointerException(String methodSignature) {
        String msg = String.format("Calling %s when listener is not attached. Such call is valid ONLY in access() method. Otherwise, presence of requested data is not guaranteed.", methodSignature);
        return new NullPointerException(msg);
    }
}
