/*
 * Publishes the mailbox folder list to a callback listener and publishes it again whenever
 * observed content or the data manager's mailbox context changes. observe stores the callback,
 * loads once at once, and only then registers as a content observer and a context listener;
 * release removes both registrations. Each load runs inside the inherited access wrapper. It reads
 * either real folders or all folders, depending on the constructor flag, and passes the list to
 * the stored callback.
 */
package ru.pelraro.mailbox.content.usecase;

import java.util.List;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.ContentObserver;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.ObservableContent;
import ru.pelraro.mailbox.content.UseCaseAccessor;

public class LoadFoldersUseCase extends AccessUseCase implements ContentObserver, DataManager.ContextChangedListener, UseCase<LoadFoldersUseCase.Listener> {

    private final ObservableContent mObservableContent;
    private final DataManager mDataManager;
    private final boolean mRealFolderOnly;
    /**
     * Set by observe, and every load dereferences it. observe must therefore run before any
     * content or context notification can arrive.
     */
    private DataManager.Callback<LoadFoldersUseCase.Listener> mCallback;

    public LoadFoldersUseCase(DataManager dataManager, ObservableContent observableContent, UseCaseAccessor useCaseAccessor, boolean realFolderOnly) {
        super(useCaseAccessor);
        mObservableContent = observableContent;
        mDataManager = dataManager;
        mRealFolderOnly = realFolderOnly;
    }

    @Override
    public void observe(DataManager.Callback<LoadFoldersUseCase.Listener> callback) {
        mCallback = callback;
        // The first result comes from this direct load rather than from a notification. mCallback
        // is already assigned, so the load can deliver.
        loadFoldersSafely();
        registerObservers();
    }

    private void registerObservers() {
        mObservableContent.observe(this);
        mDataManager.addContextChangedListener(this);
    }

    @Override
    public void release() {
        mObservableContent.release(this);
        mDataManager.removeContextChangedListener(this);
    }

    @Override
    public String[] getContentTypes() {
        // These are the content types this observer declares interest in. A change to accounts,
        // folders or the message list leads to a full folder reload.
        return new String[]{
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.accounts",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
        };
    }

    @Override
    public void onContentChanged() {
        loadFoldersSafely();
    }

    @Override
    public void onContextChanged(MailboxContext context) {
        loadFoldersSafely();
    }

    private void loadFoldersSafely() {
        access(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
                // The flag fixed at construction chooses which DataManager query runs. Both
                // queries receive the callBackHolder supplied by access.
                final List<MailBoxFolder> allFolders = mRealFolderOnly ?
                        mDataManager.getRealFolders(callBackHolder) : mDataManager.getAllFolders(callBackHolder);
                mCallback.handle(new DataManager.Call<Listener>() {
                    @Override
                    public void call(Listener listener) {
                        listener.onFoldersUpdated(allFolders);
                    }
                });
            }
        });
    }

    public interface Listener {

        void onFoldersUpdated(List<MailBoxFolder> folders);
    }
}
