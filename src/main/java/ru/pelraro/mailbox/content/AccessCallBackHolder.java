/*
 * Pairs an AccessCallBack with an AccessibilityErrorDelegate and forwards each kind of access
 * failure to that delegate. The callback is passed along so the delegate knows which request
 * failed. The delegate is held weakly, so every forwarding method first dereferences it and drops
 * the event if it has been collected. The callback is held strongly for as long as the holder
 * lives.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AccessCallBackHolder")
public class AccessCallBackHolder {

    private final static Log LOG = Log.getLog(AccessCallBackHolder.class);

    /**
     * Weak so that the holder does not keep the delegate alive; get() may return null once the
     * delegate becomes unreachable.
     */
    private final WeakReference<AccessibilityErrorDelegate> mErrorListener;
    private AccessCallBack mAccessCallBack;

    public AccessCallBackHolder(AccessibilityErrorDelegate errorListener, AccessCallBack accessCallBack) {
        mErrorListener = new WeakReference<>(errorListener);
        mAccessCallBack = accessCallBack;
    }

    public AccessCallBack getAccessCallBack() {
        return mAccessCallBack;
    }

    @Nullable
    public AccessibilityErrorDelegate getErrorListener() {
        // Returns null once the delegate has been garbage collected.
        return mErrorListener.get();
    }

    public void onAuthAccessDenied(MailboxProfile profile) {
        // Read once into a local so that the null check and the call use the same object, since
        // the referent could be cleared between two get() calls.
        AccessibilityErrorDelegate listen = mErrorListener.get();
        LOG.d("onAuthAccessDenied mErrorListener.get() = " + listen);
        if (listen != null) {
            listen.onAuthAccessDenied(mAccessCallBack, profile);
        }
    }

    public void onFolderAccessDenied(MailBoxFolder folder) {
        AccessibilityErrorDelegate listen = mErrorListener.get();
        // Unlike the other forwarders, this one also drops the event when the folder is null
        // instead of passing null to the delegate.
        if (listen != null && folder != null) {
            listen.onFolderAccessDenied(mAccessCallBack, folder);
        }
    }

    public void onPinAccessDenied() {
        AccessibilityErrorDelegate listen = mErrorListener.get();
        LOG.d("onPinAccessDenied mErrorListener.get() = " + listen);
        if (listen != null) {
            listen.onPinAccessDenied(mAccessCallBack);
        }
    }

    public void onActivityNotResumed() {
        AccessibilityErrorDelegate listen = mErrorListener.get();
        LOG.d("onPinAccessDenied mErrorListener.get() = " + listen);
        if (listen != null) {
            listen.onActivityNotResumed(mAccessCallBack);
        }
    }

    public void onPermissionDenied(List<Permission> permissions) {
        AccessibilityErrorDelegate listen = mErrorListener.get();
        LOG.d("onPinAccessDenied mErrorListener.get() = " + listen);
        if (listen != null) {
            listen.onPermissionDenied(mAccessCallBack, permissions);
        }
    }

    public void onDataManagerNotReady(DataManager dataManager) {
        AccessibilityErrorDelegate listen = mErrorListener.get();
        if (listen != null) {
            listen.onDataManagerNotReady(mAccessCallBack, dataManager);
        }
    }

    public void onAccesibilityException() {
        AccessibilityErrorDelegate listen = mErrorListener.get();
        if (listen != null) {
            listen.onAccessibilityException(mAccessCallBack);
        }
    }

    public void onCannotResolveFolder(long folderId) {
        AccessibilityErrorDelegate listen = mErrorListener.get();
        if (listen != null) {
            listen.onCannotResolveFolder(mAccessCallBack, folderId);
        }
    }

    @Override
    public String toString() {
        // Prints the WeakReference object itself, not the delegate it points to.
        return "Holder[" +
                "accessCallback = " + mAccessCallBack +
                " errorListener = " + mErrorListener +
                ']';
    }
}
