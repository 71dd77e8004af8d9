package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.ActionBuilder;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.Permission;

/**
 * Base of the data manager's actions: keeps the account, the complete listener and the access callback they are made
 * with, and the access checks they run first. The account is the active one unless a custom profile is given; an
 * action checks by default that its account is signed in and that the data manager is there.
 */
public class ActionBuilderImpl<T extends ActionBuilder<?>> implements ActionBuilder<T> {

    private final Context mContext;
    private final CommonDataManager mDataManager;
    private MailboxProfile mCustomProfile;
    private DataManager.Callback<DataManager.OnCompleteListener> mCompleteListener;
    private AccessCallBackHolder mAccessCallBackHolder = new AccessCallBackHolder(null, null);
    private boolean mAuthorizedAccessCheck = true;
    private boolean mDataManagerCheck = true;
    private boolean mAllFoldersAccessCheck = true;
    private final List<Permission> mPermissions = new ArrayList<>();
    private final Set<Long> mFolders = new LinkedHashSet<>();
    private final Set<Long> mUncheckedFolders = new HashSet<>();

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

    /**
     * The account the action is for: the custom profile, else the data manager's active account.
     */
    public MailboxContext getMailboxContext() {
        return mCustomProfile != null
                ? new BaseMailboxContext(mCustomProfile, mDataManager.getCurrentFolderId())
                : mDataManager.getMailboxContext();
    }

    public AccessCallBackHolder getAccessCallBackHolder() {
        return mAccessCallBackHolder;
    }

    public DataManager.Callback<DataManager.OnCompleteListener> getCmdCompleteListener() {
        return mCompleteListener;
    }

    /**
     * The checks as configured now.
     */
    public PendingAccessChecker getAccessChecker() {
        Set<Long> folders = mAllFoldersAccessCheck ? mFolders : new HashSet<Long>();
        return new PendingAccessChecker(mDataManager, getMailboxContext().getProfile(), mAccessCallBackHolder,
                mDataManagerCheck, mAuthorizedAccessCheck, mPermissions, folders, mUncheckedFolders);
    }

    @SuppressWarnings("unchecked")
    private T self() {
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

    /**
     * The app keeps no PIN lock, so there is no PIN check to leave out.
     */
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
        mAllFoldersAccessCheck = false;
        return self();
    }

    @Override
    public T withoutAccessCheck(long folderId) {
        mUncheckedFolders.add(folderId);
        return self();
    }

    @Override
    public T withoutFolderResolveCheck(long folderId) {
        mUncheckedFolders.add(folderId);
        return self();
    }

    /**
     * No edit holds a folder locked while it runs (its server request waits in the sync queue instead), so this
     * check is the folder check.
     */
    @Override
    public T withPendingAccessCheck(long folderId) {
        return withFolderAccessCheck(folderId);
    }

    @Override
    public T withFolderAccessCheck(long folderId) {
        mFolders.add(folderId);
        return self();
    }

    @Override
    public T doAction(AccessAction action) throws AccessibilityException {
        performChecks();
        action.run();
        return self();
    }

    @Override
    public void performChecks() throws AccessibilityException {
        getAccessChecker().executeChecks();
    }
}
