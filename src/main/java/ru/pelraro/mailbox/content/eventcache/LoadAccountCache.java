/*
 * Remembers the last accounts state delivered to an accounts listener, dropping repeats and
 * replaying it on demand. The wrapper from createCachedListener feeds each incoming state to one
 * shared field, which forwards it to the wrapped listener only when it differs. notifyOfCachedData
 * later sends the stored state to any given listener.
 */
package ru.pelraro.mailbox.content.eventcache;

import ru.pelraro.mailbox.content.eventcache.descriptor.AccountsStateDescriptor;
import ru.pelraro.mailbox.content.usecase.LoadAccountsUseCase;
import ru.pelraro.util.log.Log;

public class LoadAccountCache implements EventDataCache<LoadAccountsUseCase.Listener> {

    /**
     * AccountsStateDescriptor supplies the hash, equality and copy that CacheField uses here, so
     * whether a state counts as a repeat is decided by that descriptor, not by the state's own
     * equals.
     */
    private final CacheField<LoadAccountsUseCase.AccountsState, LoadAccountsUseCase.Listener> mAccounts =
            new CacheField<LoadAccountsUseCase.AccountsState, LoadAccountsUseCase.Listener>("accounts state",
                    new AccountsStateDescriptor(),
                    new Updater<LoadAccountsUseCase.AccountsState, LoadAccountsUseCase.Listener>() {
                        @Override
                        public void update(LoadAccountsUseCase.Listener listener, LoadAccountsUseCase.AccountsState value) {
                            listener.onAccountsChanged(value);
                        }
                    });

    @Override
    public LoadAccountsUseCase.Listener createCachedListener(final Log log, final LoadAccountsUseCase.Listener baseListener) {
        return new LoadAccountsUseCase.Listener() {
            @Override
            public void onAccountsChanged(LoadAccountsUseCase.AccountsState folders) {
                mAccounts.update(log, baseListener, folders);
            }
        };
    }

    @Override
    public void notifyOfCachedData(Log log, LoadAccountsUseCase.Listener listener) {
        mAccounts.updateCached(log, listener);
    }
}
