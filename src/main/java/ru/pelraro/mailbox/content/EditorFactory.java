/*
 * Builds editors for a selection of mails, threads and meta threads that one edit operation
 * targets. Each subclass fills the id lists it supports and creates the editor for each kind;
 * edit() collects the non-empty kinds into a single CompositeEditor. The shared
 * EditOperationContext supplies the folders, the search-context flag and the newsletter flag. Its
 * folders become folder access checks in the mail-only and thread-only subclasses. The factory
 * also reports which header rows the selection covers and starts the check for whether senders are
 * in the address book.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.ctrl.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.CompositeEditor;

/**
 * Serializable, so the id lists and the operation context travel with the factory. Subclasses set
 * the ids in their constructors through the protected setters.
 */
public abstract class EditorFactory implements Serializable {

    private static final long serialVersionUID = 1640778388611706416L;

    /**
     * Protected so subclasses can read the search-context flag when they build per-kind editors.
     */
    protected final EditOperationContext mOperationContext;
    /**
     * Starts as an empty list, so getCount() and edit() work before any setter runs. The setter
     * stores the caller's list reference as given.
     */
    private List<String> mMailIds = Collections.emptyList();
    private List<String> mThreadIds = Collections.emptyList();
    /**
     * Must stay non-null, because getCount(), hasMetaThreads() and edit() call methods on it
     * without a null check.
     */
    @NonNull
    private List<MetaThread> mMetaThreadsInjection = Collections.emptyList();

    protected EditorFactory(EditOperationContext operationContext) {
        mOperationContext = operationContext;
    }

    public EditOperationContext getOperationContext() {
        return mOperationContext;
    }

    public void setMetaThreadsInjection(@NonNull List<MetaThread> metaThreads) {
        mMetaThreadsInjection = metaThreads;
    }

    /**
     * Returns a read-only view over the stored list, so later changes to the backing list still
     * show through it.
     */
    public List<String> getMailsIds() {
        return Collections.unmodifiableList(mMailIds);
    }

    protected void setMailIds(List<String> mailIds) {
        mMailIds = mailIds;
    }

    public List<String> getThreadsIds() {
        return Collections.unmodifiableList(mThreadIds);
    }

    protected void setThreadsIds(List<String> threadIds) {
        mThreadIds = threadIds;
    }

    /**
     * Arrays.copyOf returns a new array, so a caller that changes the result does not change the
     * array the context returned.
     */
    public long[] getFolders() {
        long[] folders = mOperationContext.getFolders();
        return Arrays.copyOf(folders, folders.length);
    }

    @Keep
    public int getCount() {
        return mMailIds.size() + mThreadIds.size() + mMetaThreadsInjection.size();
    }

    public boolean hasMetaThreads() {
        return !mMetaThreadsInjection.isEmpty();
    }

    public boolean hasNewsletters() {
        return mOperationContext.hasNewsletters();
    }

    /**
     * Adds editors in a fixed order: mails, then threads, then meta threads. A kind with an empty
     * list is skipped entirely, so a subclass that returns null for a kind it never fills never
     * reaches addEditor. With an empty selection, the result is a CompositeEditor holding no
     * editors.
     */
    public Editor<? extends Editor<?>> edit(CommonDataManager dataManager) {
        CompositeEditor compositeEditor = new CompositeEditor(dataManager.getApplicationContext(), dataManager);
        if (!mMailIds.isEmpty()) {
            compositeEditor.addEditor(getMailsEditor(dataManager));
        }
        if (!mThreadIds.isEmpty()) {
            compositeEditor.addEditor(getThreadsEditor(dataManager));
        }
        if (!mMetaThreadsInjection.isEmpty()) {
            compositeEditor.addEditor(dataManager.getMetaThreadManager().edit(mMetaThreadsInjection));
        }
        return compositeEditor;
    }

    /**
     * Called by edit() only when the mail id list is non-empty.
     */
    protected abstract Editor<? extends Editor<?>> getMailsEditor(CommonDataManager dataManager);

    /**
     * Called by edit() only when the thread id list is non-empty.
     */
    protected abstract Editor<? extends Editor<?>> getThreadsEditor(CommonDataManager dataManager);

    /**
     * Starts the address-book check for the senders of the selected items; results go to callback
     * and progress goes to progressHandler.
     */
    public abstract void checkSpamSenderInAddressbook(CommonDataManager dataManager, AccessCallBackHolder accessCallBack, DataManager.Callback<DataManager.GetSenderInAddressBookListener> callback, CheckSenderInAddressBookCompleteDialog.ProgressHandler progressHandler) throws AccessibilityException;

    /**
     * Tells whether the given header row belongs to this selection.
     */
    public abstract boolean isHeaderEdited(HeaderInfo headerInfo);

    public abstract EntityAction.Entity getEntity();

    /**
     * Adds one folder access check per folder from the operation context; with no folders, the
     * editor is left unchanged.
     */
    protected void configureAccessChecks(Editor<? extends Editor<?>> editor) {
        for (long folder : getFolders()) {
            editor.withFolderAccessCheck(folder);
        }
    }

    /**
     * Factory for a mixed selection that holds mails, threads and meta threads at the same time.
     */
    public static class CommonEditorFactory extends EditorFactory {

        private static final long serialVersionUID = 2664497904382994250L;

        public CommonEditorFactory(EditOperationContext operationContext, List<String> mailIds, List<String> threadIds, List<MetaThread> metaThreads) {
            super(operationContext);
            setMailIds(mailIds);
            setThreadsIds(threadIds);
            setMetaThreadsInjection(metaThreads);
        }

        @Override
        protected Editor<? extends Editor<?>> getMailsEditor(CommonDataManager dataManager) {
            // Passes the context's search flag to the editor so it knows the mails came from
            // search results.
            return dataManager.getMailManager().edit(getMailsIds().toArray(new String[0])).withSearchFolderContext(mOperationContext.isSearchContext());
        }

        @Override
        protected Editor<? extends Editor<?>> getThreadsEditor(CommonDataManager dataManager) {
            return dataManager.getThreadManager().edit(getThreadsIds().toArray(new String[0])).withSearchFolderContext(mOperationContext.isSearchContext());
        }

        @Override
        public void checkSpamSenderInAddressbook(CommonDataManager dataManager, AccessCallBackHolder accessCallBack, DataManager.Callback<DataManager.GetSenderInAddressBookListener> callback, CheckSenderInAddressBookCompleteDialog.ProgressHandler progressHandler) throws AccessibilityException {
            // Each non-empty kind makes its own data manager call, threads first, and both calls
            // share the same callback and progress handler.
            if (!getThreadsIds().isEmpty()) {
                dataManager.checkThreadsSenderInAddressbook(accessCallBack, callback, progressHandler, getThreadsIds().toArray(new String[0]));
            }
            if (!getMailsIds().isEmpty()) {
                dataManager.checkMailsSenderInAddressbook(accessCallBack, callback, progressHandler, getMailsIds().toArray(new String[0]));
            }
        }

        @Override
        public boolean isHeaderEdited(HeaderInfo headerInfo) {
            // Matches when either the header's mail id is among the mail ids or its thread id is
            // among the thread ids.
            return this.getMailsIds().contains(headerInfo.getMailMessageId()) || this.getThreadsIds().contains(headerInfo.getThreadId());
        }

        @Override
        public EntityAction.Entity getEntity() {
            return EntityAction.Entity.COMMON;
        }
    }

    /**
     * Factory for mails only. Its thread list stays empty, so edit() never asks it for a thread
     * editor.
     */
    public static class MailsEditorFactory extends EditorFactory {

        private static final long serialVersionUID = -622402455529740785L;

        public MailsEditorFactory(String[] mailIds) {
            // Uses a freshly created EditOperationContextImpl when the caller supplies no context.
            this(mailIds, new EditOperationContextImpl());
        }

        public MailsEditorFactory(String[] mailIds, EditOperationContext operationContext) {
            super(operationContext);
            // Arrays.asList gives a fixed-size list backed by the caller's array.
            setMailIds(Arrays.asList(mailIds));
        }

        /**
         * Wraps a single mail id in a one-element array.
         */
        public MailsEditorFactory(String mailId, EditOperationContext operationContext) {
            this(new String[]{mailId}, operationContext);
        }

        @Override
        protected Editor<? extends Editor<?>> getMailsEditor(CommonDataManager dataManager) {
            // Unlike the common factory, this editor gets folder access checks for every context
            // folder before it is returned.
            Editor mailsEditor = dataManager.getMailManager().edit(getMailsIds().toArray(new String[0])).withSearchFolderContext(mOperationContext.isSearchContext());
            configureAccessChecks(mailsEditor);
            return mailsEditor;
        }

        @Override
        protected Editor<? extends Editor<?>> getThreadsEditor(CommonDataManager dataManager) {
            // Never reached through edit(), because the thread id list is always empty here.
            return null;
        }

        @Override
        public void checkSpamSenderInAddressbook(CommonDataManager dataManager, AccessCallBackHolder accessCallBack, DataManager.Callback<DataManager.GetSenderInAddressBookListener> callback, CheckSenderInAddressBookCompleteDialog.ProgressHandler progressHandler) throws AccessibilityException {
            // Calls the check without testing for emptiness; an empty selection passes an empty
            // array.
            dataManager.checkMailsSenderInAddressbook(accessCallBack, callback, progressHandler, getMailsIds().toArray(new String[0]));
        }

        @Override
        public boolean isHeaderEdited(HeaderInfo headerInfo) {
            return this.getMailsIds().contains(headerInfo.getMailMessageId());
        }

        @Override
        public EntityAction.Entity getEntity() {
            return EntityAction.Entity.MAIL;
        }
    }

    /**
     * Factory for threads only. Its mail list stays empty, so edit() never asks it for a mail
     * editor.
     */
    public static class ThreadEditorFactory extends EditorFactory {

        private static final long serialVersionUID = 5777938110892858123L;

        public ThreadEditorFactory(String threadId, EditOperationContext operationContext) {
            this(new String[]{threadId}, operationContext);
        }

        public ThreadEditorFactory(String[] threadIds, EditOperationContext operationContext) {
            super(operationContext);
            setThreadsIds(Arrays.asList(threadIds));
        }

        @Override
        protected Editor<? extends Editor<?>> getMailsEditor(CommonDataManager dataManager) {
            // Never reached through edit(), because the mail id list is always empty here.
            return null;
        }

        @Override
        protected Editor<? extends Editor<?>> getThreadsEditor(CommonDataManager dataManager) {
            // Adds folder access checks for every context folder, as the mail-only factory does.
            Editor threadsEditor = dataManager.getThreadManager().edit(getThreadsIds().toArray(new String[0])).withSearchFolderContext(mOperationContext.isSearchContext());
            configureAccessChecks(threadsEditor);
            return threadsEditor;
        }

        @Override
        public void checkSpamSenderInAddressbook(CommonDataManager dataManager, AccessCallBackHolder accessCallBack, DataManager.Callback<DataManager.GetSenderInAddressBookListener> callback, CheckSenderInAddressBookCompleteDialog.ProgressHandler progressHandler) throws AccessibilityException {
            dataManager.checkThreadsSenderInAddressbook(accessCallBack, callback, progressHandler, getThreadsIds().toArray(new String[0]));
        }

        @Override
        public boolean isHeaderEdited(HeaderInfo headerInfo) {
            // Only the header's thread id is compared; its mail id is ignored.
            return this.getThreadsIds().contains(headerInfo.getThreadId());
        }

        @Override
        public EntityAction.Entity getEntity() {
            return EntityAction.Entity.THREAD;
        }
    }
}
