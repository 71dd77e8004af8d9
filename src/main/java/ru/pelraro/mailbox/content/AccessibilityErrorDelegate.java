package ru.pelraro.mailbox.content;

import java.util.List;

/**
 * Resolves what kept data out of reach (sign in again, unlock a folder, grant a permission, ...),
 * then lets the callback try again or gives up.
 */
public interface AccessibilityErrorDelegate {

    void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile);

    void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder);

    void onPinAccessDenied(AccessCallBack callBack);

    void onActivityNotResumed(AccessCallBack callBack);

    void onPermissionDenied(AccessCallBack callBack, List<Permission> permissions);

    void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager);

    /**
     * An AccessibilityException was thrown; no more detail is passed.
     */
    void onAccessibilityException(AccessCallBack callBack);

    /**
     * Only the folder's id is known here, no folder object.
     */
    void onCannotResolveFolder(AccessCallBack callBack, long folderId);
}
