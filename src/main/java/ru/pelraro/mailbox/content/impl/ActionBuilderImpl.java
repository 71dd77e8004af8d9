/*
 * Builds the checks that must pass before one data-manager action, through chained calls, and runs
 * them in a fixed order before the action. Each with or without call records a setting and returns
 * the builder typed as T, so a subclass keeps its own type along the chain. performChecks reads
 * the profile of the custom or the active context once. It then tests, in order, that an account
 * exists, that it is signed in, the listed permissions and the listed folders, and it stops at the
 * first failure.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManagerAccess;
import ru.pelraro.mailbox.content.ActionBuilder;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.Permission;

/**
 * Collects the checks an action on the data manager must pass (an account, its sign-in, permissions, the
 * passwords of protected folders) and runs them before the action; a failed check tells the access callbacks and
 * throws.
 */
public class ActionBuilderImpl<T extends ActionBuilder<?>> implements ActionBuilder<T> {

    private final Context mContext;
    private final CommonDataManager mDataManager;
    /**
     * Permissions in the order they were added. A permission added twice is checked twice and, if
     * refused, appears twice in the denial.
     */
    private final List<Permission> mPermissions = new ArrayList<>();
    /**
     * Folder ids to test for a password lock. The linked set keeps the order of adding and drops
     * repeats, so the locked folder that is reported is the first in that order.
     */
    private final Set<Long> mCheckedFolders = new LinkedHashSet<>();
    /**
     * When set, getMailboxContext and so the checks use this profile instead of the data manager's
     * active one.
     */
    private MailboxProfile mCustomProfile;
    private AccessCallBackHolder mAccessCallBackHolder;
    private DataManager.Callback<DataManager.OnCompleteListener> mCompleteListener;
    /**
     * Each check runs unless its without call has cleared the flag. No method sets a cleared flag
     * back.
     */
    private boolean mAuthorizedAccessCheck = true;
    private boolean mDataManagerCheck = true;
    private boolean mFoldersAccessCheck = true;

    public ActionBuilderImpl(Context context, CommonDataManager dataManager) {
        mContext = context;
        mDataManager = dataManager;
    }

    public Context getContext() {
        return mContext;
    }

    public CommonDataManager getDataManager() {
        return mDataManager;
    }

    public MailboxContext getMailboxContext() {
        // A custom profile gets a new context on each call, made with the one-argument
        // constructor, so its folder id is 0.
        return mCustomProfile != null ? new BaseMailboxContext(mCustomProfile) : mDataManager.getMailboxContext();
    }

    public AccessCallBackHolder getAccessCallBackHolder() {
        return mAccessCallBackHolder;
    }

    public DataManager.Callback<DataManager.OnCompleteListener> getCmdCompleteListener() {
        return mCompleteListener;
    }

    public PendingAccessChecker getAccessChecker() {
        // A new checker on each call, built over this builder.
        return new PendingAccessChecker(this);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        // The cast is erased, so it cannot fail here. A T that does not match the runtime class
        // would surface as a ClassCastException where the caller uses the result.
        return (T) this;
    }

    @Override
    public T withCustomProfile(MailboxProfile profile) {
        mCustomProfile = profile;
        return self();
    }

    @Override
    public T withCompleteListener(DataManager.Callback<DataManager.OnCompleteListener> completeListener) {
        mCompleteListener = completeListener;
        return self();
    }

    @Override
    public T withAccessCallBack(AccessCallBackHolder accessCallback) {
        mAccessCallBackHolder = accessCallback;
        return self();
    }

    @Override
    public T withoutAuthorizedAccessCheck() {
        mAuthorizedAccessCheck = false;
        return self();
    }

    @Override
    public T withoutPinAccessCheck() {
        return self();
    }

    @Override
    public T withPermissionCheck(Permission permission) {
        mPermissions.add(permission);
        return self();
    }

    @Override
    public T withoutDataManagerCheck() {
        mDataManagerCheck = false;
        return self();
    }

    @Override
    public T withoutAllFoldersAccessCheck() {
        mFoldersAccessCheck = false;
        return self();
    }

    @Override
    public T withoutAccessCheck(long folderId) {
        return self();
    }

    @Override
    public T withoutFolderResolveCheck(long folderId) {
        return self();
    }

    @Override
    public T withPendingAccessCheck(long folderId) {
        return self();
    }

    @Override
    public T withFolderAccessCheck(long folderId) {
        mCheckedFolders.add(folderId);
        return self();
    }

    @Override
    public T doAction(AccessAction action) throws AccessibilityException {
        // Checks run first: a failed check throws, and then the action never runs.
        performChecks();
        action.run();
        return self();
    }

    @Override
    public void performChecks() throws AccessibilityException {
        // Read once, so every check below sees the same profile.
        MailboxProfile profile = getMailboxContext().getProfile();
        // With this check off and no profile, the sign-in test below is skipped as well, since it
        // needs a profile, so only permissions and folders are tested.
        if (mDataManagerCheck && profile == null) {
            throw new DataManagerAccess.DataManagerNotReadyException("No account");
        }
        // Callbacks are optional: without a holder, the thrown exception is the only report of the
        // failure.
        if (mAuthorizedAccessCheck && profile != null && !mDataManager.isAccountAuthorized(profile.getLogin())) {
            if (mAccessCallBackHolder != null) {
                mAccessCallBackHolder.onAuthAccessDenied(profile);
            }
            throw new AccessibilityException("Account " + profile.getLogin() + " is not signed in");
        }
        // Every permission is tested before anything is reported, so the callback gets all refused
        // ones at once. For example, with three listed and two refused, the callback gets a list
        // of two.
        List<Permission> denied = new ArrayList<>();
        for (Permission permission : mPermissions) {
            if (!permission.isGranted(mContext)) {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            if (mAccessCallBackHolder != null) {
                mAccessCallBackHolder.onPermissionDenied(denied);
            }
            throw new AccessibilityException("Permissions denied: " + denied);
        }
        // Turning the folder check off swaps in an empty set, so the recorded ids are kept but
        // none of them is tested.
        for (long folderId : mFoldersAccessCheck ? mCheckedFolders : Collections.<Long>emptySet()) {
            // A folder that cannot be found (null) is passed over rather than treated as locked.
            MailBoxFolder folder = mDataManager.getFolder(mAccessCallBackHolder, folderId);
            if (folder != null && !mDataManager.isFolderAccessible(folder)) {
                if (mAccessCallBackHolder != null) {
                    mAccessCallBackHolder.onFolderAccessDenied(folder);
                }
                throw new AccessibilityException("Folder " + folderId + " is locked");
            }
        }
    }
}
