/*
 * Loads the mailbox folder list for an agreement dialog that also acts as Receiver, with a
 * LoadFolderCache handed to the superclass. The use case comes from dataManager.loadFolders. Its
 * updates are filtered before they reach the owner, and handle passes calls on only while an owner
 * exists.
 */
package ru.pelraro.mailbox.content.event;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.ctrl.dialogs.BaseAgreementDialog;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.ContextualMailBoxFolder;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.eventcache.LoadFolderCache;
import ru.pelraro.mailbox.content.usecase.LoadFoldersUseCase;

public class LoadRealFoldersEvent<T extends BaseAgreementDialog & LoadRealFoldersEvent.Receiver> extends FragmentUseCaseEvent<T, LoadFoldersUseCase.Listener, LoadFoldersUseCase> {

    private static final long serialVersionUID = 4919152619948761596L;

    public LoadRealFoldersEvent(T owner) {
        super(owner, new LoadFolderCache());
    }

    public interface Receiver {
        void onFoldersUpdated(List<MailBoxFolder> items);
    }

    @Override
    protected LoadFoldersUseCase createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
        return dataManager.loadFolders(accessCallBack, true);
    }

    @NonNull
    @Override
    protected LoadFoldersUseCase.Listener createListener(@NonNull final T owner) {
        return new LoadFoldersUseCase.Listener() {
            @Override
            public void onFoldersUpdated(List<MailBoxFolder> items) {
                // The receiver gets the list returned by foldersWithoutAllMail, not the raw items
                // from the use case.
                List<MailBoxFolder> folders = ContextualMailBoxFolder.foldersWithoutAllMail(items);
                owner.onFoldersUpdated(folders);
            }
        };
    }

    @Override
    public void handle(DataManager.Call<LoadFoldersUseCase.Listener> call) {
        // Only a null owner is skipped here and no isAdded check is made. getOwner is read twice,
        // once for the test and once to build the handler.
        if (getOwner() != null) {
            call.call(getCallHandler(getOwner()));
        }
    }
}
