package ru.pelraro.mailbox.content;

/**
 * Fluent builder; T is the concrete builder type so chained calls keep it.
 */
public interface ActionBuilder<T extends ActionBuilder<?>> {

    T withCustomProfile(MailboxProfile profile);

    T withCompleteListener(DataManager.Callback<DataManager.OnCompleteListener> completeListener);

    /**
     * Use for authorization, error handling, etc.
     * <p>
     * Can handle two initiators:
     * 1) context
     * 2) {@link MailboxProfile} -> can be set by {@link #withCustomProfile(MailboxProfile)}
     */
    T withAccessCallBack(AccessCallBackHolder accessCallback);

    T withoutAuthorizedAccessCheck();

    T withoutPinAccessCheck();

    T withPermissionCheck(Permission permission);

    T withoutDataManagerCheck();

    T withoutAllFoldersAccessCheck();

    /**
     * Don't check that there is no pending read/write operation for given folder
     */
    T withoutAccessCheck(long folderId);

    /**
     * Don't check whether the folder resolver tried to resolve given folder and wasn't successful
     */
    T withoutFolderResolveCheck(long folderId);


    /**
     * Check that there is no pending read/write operation for given folder
     */
    T withPendingAccessCheck(long folderId);

    T withFolderAccessCheck(long folderId);

    /**
     * Runs the action only after the configured checks pass; a failed check throws instead of
     * running it.
     */
    T doAction(AccessAction action) throws AccessibilityException;

    void performChecks() throws AccessibilityException;

    /**
     * Work executed once access checks succeed; may itself signal an access failure.
     */
    interface AccessAction {

        void run() throws AccessibilityException;
    }

}
