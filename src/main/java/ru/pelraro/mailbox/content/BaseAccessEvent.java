/*
 * Combines owner-bound delivery from DetachableCallback with the access error callbacks of
 * AccessEvent. Each error method asks the owner for a delegate at the moment of the error instead
 * of caching one, and forwards its arguments unchanged. If the owner is not an
 * AccessibilityErrorDelegateFactory, or there is no owner, the error goes nowhere. The completion
 * flag is set only after the superclass has handled a delivery, so code that runs during that
 * delivery still reads false.
 */
package ru.pelraro.mailbox.content;

import java.util.List;

/**
 * A request for data made for an owner (a screen or a service): it reaches the data in
 * {@link #access(AccessCallBackHolder)}, hands the result to the owner's handler, and passes
 * access errors to the delegate of an owner that has one. A delivered result completes it.
 */
public abstract class BaseAccessEvent<T, C> extends DetachableCallback<T, C> implements AccessEvent<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Kept exactly as given; isRecoverable returns this object, not a boolean.
     */
    private final Recoverable mRecoverable;
    /**
     * False from construction until a delivery finishes through handle; the public setter can
     * clear it again.
     */
    private boolean mLogicallyComplete;

    protected BaseAccessEvent(T owner, Recoverable recoverable) {
        super(owner);
        mRecoverable = recoverable;
    }

    public Recoverable isRecoverable() {
        return mRecoverable;
    }

    public boolean isLogicallyComplete() {
        return mLogicallyComplete;
    }

    public void setLogicallyComplete(boolean logicallyComplete) {
        mLogicallyComplete = logicallyComplete;
    }

    @Override
    public void handle(DataManager.Call<C> call) {
        // Delivery comes first, so if it throws, the event stays not complete.
        super.handle(call);
        setLogicallyComplete(true);
    }

    /**
     * Access was granted after an error was resolved.
     */
    @Override
    public void onAccessed() {
    }

    /**
     * Does nothing by default; a subclass that must react to a refusal overrides it.
     */
    @Override
    public void onAccessDenied() {
    }

    /**
     * False: the owner did not handle the cancellation.
     */
    @Override
    public boolean onCancelled() {
        return false;
    }

    /**
     * Called once the event is done with its owner.
     */
    public void onEventComplete() {
    }

    /**
     * A null owner fails the instanceof test, so it also yields null; createDelegate is called
     * anew on each error.
     */
    private AccessibilityErrorDelegate ownerDelegate() {
        T owner = getOwner();
        return owner instanceof AccessibilityErrorDelegateFactory
                ? ((AccessibilityErrorDelegateFactory) owner).createDelegate() : null;
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile) {
        // With no delegate the error stops here, and this class neither retries nor cancels
        // callBack.
        AccessibilityErrorDelegate delegate = ownerDelegate();
        if (delegate != null) {
            delegate.onAuthAccessDenied(callBack, profile);
        }
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
        AccessibilityErrorDelegate delegate = ownerDelegate();
        if (delegate != null) {
            delegate.onFolderAccessDenied(callBack, folder);
        }
    }

    @Override
    public void onPinAccessDenied(AccessCallBack callBack) {
        AccessibilityErrorDelegate delegate = ownerDelegate();
        if (delegate != null) {
            delegate.onPinAccessDenied(callBack);
        }
    }

    @Override
    public void onActivityNotResumed(AccessCallBack callBack) {
        AccessibilityErrorDelegate delegate = ownerDelegate();
        if (delegate != null) {
            delegate.onActivityNotResumed(callBack);
        }
    }

    @Override
    public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
        AccessibilityErrorDelegate delegate = ownerDelegate();
        if (delegate != null) {
            delegate.onPermissionDenied(callBack, permissions);
        }
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager) {
        AccessibilityErrorDelegate delegate = ownerDelegate();
        if (delegate != null) {
            delegate.onDataManagerNotReady(callBack, dataManager);
        }
    }

    @Override
    public void onAccessibilityException(AccessCallBack callBack) {
        AccessibilityErrorDelegate delegate = ownerDelegate();
        if (delegate != null) {
            delegate.onAccessibilityException(callBack);
        }
    }

    /**
     * folderId is passed on as received; nothing here looks it up.
     */
    @Override
    public void onCannotResolveFolder(AccessCallBack callBack, long folderId) {
        AccessibilityErrorDelegate delegate = ownerDelegate();
        if (delegate != null) {
            delegate.onCannotResolveFolder(callBack, folderId);
        }
    }
}
