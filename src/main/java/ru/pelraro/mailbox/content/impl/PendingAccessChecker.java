package ru.pelraro.mailbox.content.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.Permission;

/**
 * The checks an action runs before it reaches the data. Each failed check tells the access callback what is missing
 * (sign-in, a permission, a folder) and then throws.
 */
public class PendingAccessChecker {

    private final CommonDataManager mDataManager;
    private final MailboxProfile mProfile;
    private final AccessCallBackHolder mHolder;
    private final boolean mDataManagerCheck;
    private final boolean mAuthorizedAccessCheck;
    private final List<Permission> mPermissions;
    private final Set<Long> mFolders = new LinkedHashSet<>();
    private final Set<Long> mUncheckedFolders;

    PendingAccessChecker(CommonDataManager dataManager, MailboxProfile profile, AccessCallBackHolder holder,
                         boolean dataManagerCheck, boolean authorizedAccessCheck, List<Permission> permissions,
                         Set<Long> folders, Set<Long> uncheckedFolders) {
        mDataManager = dataManager;
        mProfile = profile;
        mHolder = holder;
        mDataManagerCheck = dataManagerCheck;
        mAuthorizedAccessCheck = authorizedAccessCheck;
        mPermissions = permissions;
        mFolders.addAll(folders);
        mUncheckedFolders = uncheckedFolders;
    }

    /**
     * Also checks that the folder can be found (it is stored for the account) before the action reads it.
     */
    public PendingAccessChecker addPendingFolderAccessCheck(long folderId) {
        mFolders.add(folderId);
        return this;
    }

    public void executeChecks() throws AccessibilityException {
        if (mDataManagerCheck && mDataManager == null) {
            mHolder.onDataManagerNotReady(null);
            throw new AccessibilityException("Data manager is not ready");
        }
        if (mAuthorizedAccessCheck && (mProfile == null || !mDataManager.isAccountAuthorized(mProfile.getLogin()))) {
            mHolder.onAuthAccessDenied(mProfile);
            throw new AccessibilityException("Account is not signed in: " + (mProfile == null ? null : mProfile.getLogin()));
        }
        List<Permission> denied = new ArrayList<>();
        for (Permission permission : mPermissions) {
            if (!permission.isGranted(mDataManager.getApplicationContext())) {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            mHolder.onPermissionDenied(Collections.unmodifiableList(denied));
            throw new AccessibilityException("Permissions denied: " + denied);
        }
        for (long folderId : mFolders) {
            if (!mUncheckedFolders.contains(folderId) && mDataManager.getFolder(mHolder, folderId) == null) {
                mHolder.onCannotResolveFolder(folderId);
                throw new AccessibilityException("Cannot resolve folder " + folderId);
            }
        }
    }
}
