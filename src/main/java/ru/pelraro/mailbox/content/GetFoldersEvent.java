/*
 * Loads the folders of one account and passes them to the owner fragment's onFoldersUpdated.
 * Unlike the filter events it extends the base class directly, so it is not posted to the owner on
 * access; errors are ignored.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.List;

import ru.pelraro.fragments.mailbox.EventAccessor;
import ru.pelraro.fragments.mailbox.FoldersUpdateListener;

public abstract class GetFoldersEvent<T extends Fragment & FoldersUpdateListener & EventAccessor & AccessibilityErrorDelegateFactory> extends FragmentAccessEventBase<T, DataManager.LoadFoldersListener> {

    private static final long serialVersionUID = -4528059396740441892L;
    /**
     * The account whose folders are loaded.
     */
    private final String mAccount;

    protected GetFoldersEvent(T owner, String account) {
        super(owner);

        mAccount = account;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
        getDataManagerOrThrow().loadFolders(mAccount, this);
    }

    @NonNull
    @Override
    protected DataManager.LoadFoldersListener getCallHandler(@NonNull final T owner) {
        return new DataManager.LoadFoldersListener() {
            @Override
            public void onSuccess(List<MailBoxFolder> folders) {
                // The folder list is passed on unchanged, including a null list.
                owner.onFoldersUpdated(folders);
            }

            // Errors are swallowed, so the owner keeps showing its previous folders.
            @Override
            public void onError() {

            }
        };
    }
}
