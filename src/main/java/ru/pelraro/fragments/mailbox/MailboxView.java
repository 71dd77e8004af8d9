/*
 * Contract for the mailbox view. It combines item-change, accessibility-delegate, context-change
 * and mailbox UI callbacks and hosts a MailboxPresenter with a NavDrawerDataSourceProvider. It
 * exposes folder and account loading, lifecycle, banner and folder-opening calls. Results flow
 * back through the nested MailboxPresenter as loaded items, folders, accounts, a cleared selection
 * or an opened folder.
 */
package ru.pelraro.fragments.mailbox;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.List;

import ru.pelraro.fragments.adapter.AdapterFolderItem;
import ru.pelraro.fragments.adapter.AdapterMailItem;
import ru.pelraro.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegateFactory;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.ui.MailboxUiCallbacks;

public interface MailboxView extends AdapterItemsListener, ComponentHost<MailboxView.MailboxPresenter, NavDrawerDataSourceProvider>,
        AccessibilityErrorDelegateFactory, DataManager.ContextChangedListener, MailboxUiCallbacks {

    void openFolder(long id);
    void showBanner(final NativeAppwallBanner nativeAppwallBanner, int position);

    void loadFolders();
    void loadAccount();
    void onStart();
    void onStop();
    boolean isAccountReady();
    void reloadFolders();
    void launchLoadEvents();

    /**
     * This is the receiving side: the view passes loaded data and navigation results here.
     */
    interface MailboxPresenter extends ComponentHost.ComponentView {
        void onItemsLoaded(List<AdapterMailItem> items);
        void onFoldersLoaded(List<MailBoxFolderEntry> entries);
        void onAccountsLoaded(List<AdapterFolderItem> entries, String currentLogin);
        void onSelectionCleared();
        void onFolderOpened(long id);
    }
}
