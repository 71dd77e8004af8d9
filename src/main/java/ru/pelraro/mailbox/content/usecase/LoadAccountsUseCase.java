package ru.pelraro.mailbox.content.usecase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.pelraro.fragments.adapter.AdapterFolderItem;
import ru.pelraro.mailbox.content.ContentObserver;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.ObservableContent;
import ru.pelraro.mailbox.content.UseCaseAccessor;

/**
 * Pushes a fresh AccountsState to the observer each time account or message content changes or the
 * active mailbox context switches; observe must run before any of those events, since
 * collectAccounts dereferences the callback.
 */
public class LoadAccountsUseCase extends AccessUseCase implements ContentObserver, DataManager.ContextChangedListener, UseCase<LoadAccountsUseCase.Listener> {

    private final ObservableContent mObservableContent;
    private final DataManager mDataManager;

    private DataManager.Callback<LoadAccountsUseCase.Listener> mCallback;

    public LoadAccountsUseCase(DataManager dataManager, ObservableContent observableContent, UseCaseAccessor useCaseAccessor) {
        super(useCaseAccessor);
        mObservableContent = observableContent;
        mDataManager = dataManager;
    }

    @Override
    public void observe(DataManager.Callback<LoadAccountsUseCase.Listener> callback) {
        // The callback is stored before the first collect because collectAccounts hands its result
        // straight to it.
        mCallback = callback;
        // The initial snapshot is delivered before listeners are registered, so the observer gets
        // a state even if nothing changes afterwards.
        collectAccounts();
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
        return new String[]{
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.accounts",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
        };
    }

    @Override
    public void onContentChanged() {
        collectAccounts();
    }

    @Override
    public void onContextChanged(MailboxContext context) {
        collectAccounts();
    }

    /**
     * Rebuilds the whole list on every event rather than patching it; with no accounts the list is
     * empty but the current login is still read from the mailbox context.
     */
    private void collectAccounts() {
        final List<AdapterFolderItem> accounts = new ArrayList<>();
        List<MailboxProfile> profiles = mDataManager.getAccounts();
        for (MailboxProfile profile : profiles) {
            AdapterFolderItem item = createProfileWrapper(profile);
            accounts.add(item);
        }
        // The current login comes from the mailbox context, not from the profile list, so it may
        // name a profile that is not among the listed accounts.
        String currentProfileLogin = mDataManager.getMailboxContext().getProfile().getLogin();
        final AccountsState accountsState = new AccountsState(currentProfileLogin, accounts);
        mCallback.handle(new DataManager.Call<LoadAccountsUseCase.Listener>() {
            @Override
            public void call(LoadAccountsUseCase.Listener listener) {
                listener.onAccountsChanged(accountsState);
            }
        });
    }

    private AdapterFolderItem createProfileWrapper(MailboxProfile profile) {
        String login = profile.getLogin();
        int accountUnreadCount = mDataManager.getAccountUnreadCount(login);
        String accountFullName = mDataManager.getAccountFullName(login);
        // The flag passed on is the value of isAccountAuthorized, taken as it stands.
        boolean isNeedToAuth = mDataManager.isAccountAuthorized(login);
        return new AdapterFolderItem(profile, accountFullName, accountUnreadCount, isNeedToAuth);
    }

    public interface Listener {

        void onAccountsChanged(AccountsState accountsState);
    }

    /**
     * Value holder compared by current login and account list, so two snapshots with the same
     * content are equal.
     */
    public static class AccountsState {

        private final String mCurrentProfile;
        private final List<AdapterFolderItem> mAccounts;

        public AccountsState(String currentProfile, List<AdapterFolderItem> accounts) {
            mCurrentProfile = currentProfile;
            mAccounts = accounts;
        }

        public String getCurrentProfile() {
            return mCurrentProfile;
        }

        public List<AdapterFolderItem> getAccounts() {
            return mAccounts;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof AccountsState)) {
                return false;
            }
            AccountsState that = (AccountsState) o;
            return Objects.equals(mCurrentProfile, that.mCurrentProfile) &&
                    Objects.equals(mAccounts, that.mAccounts);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mCurrentProfile, mAccounts);
        }

        @Override
        public String toString() {
            return "AccountsState{" +
                    "mCurrentProfile='" + mCurrentProfile + '\'' +
                    ", mAccounts=" + mAccounts +
                    '}';
        }
    }
}
