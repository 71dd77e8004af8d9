/*
 * Reads folders and accounts from the CommonDataManager and pushes them to the drawer's presenter.
 * loadFolders requests the active login's folders asynchronously and hands the list over on
 * success, while loadAccount builds one item per account synchronously. onStart registers an
 * observer for folder content types so that any folder change reloads the folders, and onStop
 * releases it. The two calls must be paired. Posted events and detach requests are forwarded
 * unchanged to the accessor given to the constructor.
 */
package ru.pelraro.fragments.mailbox.newmail.filepicker;

import android.content.Context;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.fragments.adapter.AdapterFolderItem;
import ru.pelraro.fragments.mailbox.CrossPromoPresenterEvent;
import ru.pelraro.fragments.mailbox.EventAccessor;
import ru.pelraro.fragments.mailbox.MailboxView;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.ContentObserver;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The data of the mailbox drawer: the active account's folders and the accounts, read from the data manager
 * and handed to the drawer's presenter; while started, it reloads the folders when they change. Its events run
 * through the screen's event accessor.
 */
public class NavDrawerDataSourceProvider implements EventAccessor {
    private final CommonDataManager dataManager;
    private final MailboxView.MailboxPresenter presenter;
    private final EventAccessor accessor;
    private final Map<Integer, NativeAppwallBanner> banners = new TreeMap<>();
    private CrossPromoPresenterEvent crossPromoEvent;

    /**
     * Matches both the single-folder and the folder-list content types, so a change to one folder
     * or to the whole list triggers loadFolders.
     */
    private final ContentObserver foldersObserver = new ContentObserver() {
        @Override
        public void onContentChanged() {
            loadFolders();
        }

        @Override
        public String[] getContentTypes() {
            return new String[]{
                    "vnd.android.cursor.item/vnd.com.my.mailbox.content.folder",
                    "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder"};
        }
    };

    public NavDrawerDataSourceProvider(Context context, MailboxView.MailboxPresenter presenter, EventAccessor accessor) {
        this.dataManager = CommonDataManager.from(context);
        this.presenter = presenter;
        this.accessor = accessor;
    }

    public void setCrossPromoEvent(CrossPromoPresenterEvent crossPromoEvent) {
        this.crossPromoEvent = crossPromoEvent;
    }

    public void loadFolders() {
        String login = dataManager.getActiveLogin();
        // With no active account, nothing is requested and the presenter is not told.
        if (login == null) {
            return;
        }
        // The data manager hands back a Call. The listener is bound only when call.call runs.
        dataManager.loadFolders(login, new DataManager.Callback<DataManager.LoadFoldersListener>() {
            @Override
            public void handle(DataManager.Call<DataManager.LoadFoldersListener> call) {
                call.call(new DataManager.LoadFoldersListener() {
                    @Override
                    public void onSuccess(List<MailBoxFolder> folders) {
                        // Copies the folders into a list of the entry type that the presenter
                        // takes.
                        presenter.onFoldersLoaded(new ArrayList<MailBoxFolderEntry>(folders));
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        });
    }

    public void reloadFolders() {
        // Does exactly what loadFolders does.
        loadFolders();
    }

    public void loadAccount() {
        List<AdapterFolderItem> accounts = new ArrayList<>();
        for (MailboxProfile profile : dataManager.getAccounts()) {
            // Each item carries the login, that account's unread count, and a flag that is true
            // when the account is not authorized.
            accounts.add(new AdapterFolderItem(profile, profile.getLogin(),
                    dataManager.getAccountUnreadCount(profile.getLogin()), !dataManager.isAccountAuthorized(profile.getLogin())));
        }
        // The active login lets the presenter mark the current account. It may be null when no
        // account is active.
        presenter.onAccountsLoaded(accounts, dataManager.getActiveLogin());
    }

    /**
     * Keeps a cross-promotion banner for its place in the drawer.
     */
    public void showBanner(NativeAppwallBanner banner, int position) {
        // TreeMap keeps banners ordered by position, and a banner put at a taken position replaces
        // the earlier one.
        banners.put(position, banner);
    }

    public void onStart() {
        dataManager.observe(foldersObserver);
    }

    public void onStop() {
        dataManager.release(foldersObserver);
    }

    public boolean isAccountReady() {
        // Uses the same check that loadFolders uses to decide whether to load anything.
        return dataManager.getActiveLogin() != null;
    }

    public void setCurrentProfile(MailboxProfile profile) {
        dataManager.setCurrentProfile(profile);
    }

    @Override
    public void postEvent(BaseAccessEvent event) {
        accessor.postEvent(event);
    }

    @Override
    @Deprecated
    @SuppressWarnings("deprecation")
    public void removeDetachable(Detachable event) {
        accessor.removeDetachable(event);
    }
}
