/*
 * Loads header info for a filter-settings fragment. The data manager builds a
 * LoadHeaderInfoUseCase from the HeaderInfo given at construction, and a LoadHeaderInfoCache is
 * handed to the superclass. Updates from the use case reach the owner through a listener created
 * for that owner. Folder-access denials take a separate route through onFolderAccessDenied, which
 * delivers them only to an owner that is still present and added.
 */
package ru.pelraro.mailbox.content.event;

import android.support.annotation.NonNull;

import ru.pelraro.fragments.mailbox.FilterSettingsFragment;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.eventcache.LoadHeaderInfoCache;
import ru.pelraro.mailbox.content.header.HeaderInfo;
import ru.pelraro.mailbox.content.usecase.LoadHeaderInfoUseCase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Event that loads header info for a mailbox fragment; the owner must be both a FilterSettingsFragment
 * and a Receiver so results can be delivered straight to it.
 */
@LogConfig(logLevel = Level.D, logTag = "LoadHeaderInfoEvent")
public class LoadHeaderInfoEvent<T extends FilterSettingsFragment & LoadHeaderInfoEvent.Receiver> extends FragmentUseCaseEvent<T, LoadHeaderInfoUseCase.Listener, LoadHeaderInfoUseCase> {

    private static final long serialVersionUID = 9074578488588399815L;
    /**
     * Kept after construction and passed to loadHeaderInfo each time a use case is created.
     */
    private HeaderInfo mHeaderInfo;

    public LoadHeaderInfoEvent(T owner, HeaderInfo headerInfo) {
        super(owner, new LoadHeaderInfoCache());
        mHeaderInfo = headerInfo;
    }

    public interface Receiver {
        void onFolderAccessDenied();

        void onHeaderInfoUpdated(HeaderInfo headerInfo);
    }

    @Override
    protected LoadHeaderInfoUseCase createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
        return dataManager.loadHeaderInfo(accessCallBack, mHeaderInfo);
    }

    @NonNull
    @Override
    protected LoadHeaderInfoUseCase.Listener createListener(@NonNull final T owner) {
        // The listener holds the owner it was created for and forwards each update directly,
        // without the isAdded check that onFolderAccessDenied makes.
        return new LoadHeaderInfoUseCase.Listener() {
            @Override
            public void onUpdateHeaderInfo(HeaderInfo headerInfo) {
                owner.onHeaderInfoUpdated(headerInfo);
            }
        };
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
        T owner = getOwner();
        // getOwner can return null, and a fragment that is no longer added is skipped, so in
        // either case the denial is dropped instead of delivered.
        if (owner != null && owner.isAdded()) {
            owner.onFolderAccessDenied();
        }
    }
}
