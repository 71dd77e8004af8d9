package ru.pelraro.mailbox.content;

import java.util.List;

/**
 * Resolves no access error: it gives each one up, so that the waiting callback ends (a dialog closes, a screen
 * stops waiting). Screens whose activity can resolve the errors (sign in, unlock, grant) use that activity instead.
 */
public class CancelAccessDelegate implements AccessibilityErrorDelegate {

    @Override
    public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile) {
        callBack.onCancelled();
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
        callBack.onCancelled();
    }

    @Override
    public void onPinAccessDenied(AccessCallBack callBack) {
        callBack.onCancelled();
    }

    @Override
    public void onActivityNotResumed(AccessCallBack callBack) {
        callBack.onCancelled();
    }

    @Override
    public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions) {
        callBack.onCancelled();
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager) {
        callBack.onCancelled();
    }

    @Override
    public void onAccessibilityException(AccessCallBack callBack) {
        callBack.onCancelled();
    }

    @Override
    public void onCannotResolveFolder(AccessCallBack callBack, long folderId) {
        callBack.onCancelled();
    }
}
