package ru.pelraro.mailbox.content;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs access actions for an owner whose delegate resolves their access errors (an event passes them through
 * itself first); the delegate then retries or cancels through the callback. Without a data manager nothing can be
 * reached.
 */
@LogConfig(logLevel = Level.D, logTag = "SimpleAccessor")
public class SimpleAccessor {

    private static final Log LOG = Log.getLog(SimpleAccessor.class);

    private final AccessibilityErrorDelegate mErrorDelegate;
    private final DataManager mDataManager;

    /**
     * Either argument may be null; the wrapper passes both as null.
     */
    public SimpleAccessor(AccessibilityErrorDelegate errorDelegate, DataManager dataManager) {
        mErrorDelegate = errorDelegate;
        mDataManager = dataManager;
    }

    public void access(AccessibilityAction action, AccessCallBack callBack) {
        // An event resolves its own access errors (see AccessEvent) and hands them on to its owner's delegate.
        AccessCallBackHolder holder = new AccessCallBackHolder(
                action instanceof AccessibilityErrorDelegate ? (AccessibilityErrorDelegate) action : mErrorDelegate, callBack);
        // Without a data manager the action never runs. The holder is told it is not ready, with
        // no data manager to give it.
        if (mDataManager == null) {
            holder.onDataManagerNotReady(null);
            return;
        }
        // An access exception never leaves this method: it is logged and the holder is told.
        try {
            action.access(holder);
        } catch (AccessibilityException e) {
            LOG.w("Access failed: " + e.getMessage());
            holder.onAccesibilityException();
        }
    }
}
